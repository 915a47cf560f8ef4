/*
 * Closes the dialog it is attached to by calling cancel(), whichever button index is passed in.
 */
package app.dialogs;

import android.content.DialogInterface;

/**
 * Cancel button of CustomFolderDialog: closes the dialog without saving.
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(CustomFolderDialog owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
