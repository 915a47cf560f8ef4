/*
 * Handles the negative button of the data update dialog by cancelling the DialogInterface handed
 * in by the framework, keeping no state of its own.
 */
package app.dialogs;

import android.content.DialogInterface;

/**
 * Cancels the data update dialog
 */
public class DataUpdateCancelListener implements DialogInterface.OnClickListener {
    public DataUpdateCancelListener(DataUpdateDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
