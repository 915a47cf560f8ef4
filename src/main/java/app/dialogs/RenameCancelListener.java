/*
 * Handles the negative button of the rename dialog by cancelling the DialogInterface passed in,
 * keeping no state.
 */
package app.dialogs;

import android.content.DialogInterface;

/**
 * On rename cancel click listener
 */
public class RenameCancelListener implements DialogInterface.OnClickListener {
    public RenameCancelListener(RenameMovieDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
