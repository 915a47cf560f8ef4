/*
 * Closes whichever dialog was clicked; the AddPathClickListener passed in is neither stored nor
 * used.
 */
package app.dialogs;

import android.content.DialogInterface;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public DismissDialogClickListener(AddPathClickListener addPathClickListener) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
