/*
 * Dialog click listener whose constructor and click handler both do nothing, so choosing its
 * button only closes the dialog.
 */
package app.tasks;

import android.content.DialogInterface;

public class DataUpdateCancelListener implements DialogInterface.OnClickListener {

    public DataUpdateCancelListener(final DataUpdateTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
