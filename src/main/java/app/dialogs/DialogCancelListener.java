package app.dialogs;

import android.content.DialogInterface;

/**
 * Cancel listener of the rename bouquet dialog
 */
public class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * The dialog argument is not kept. Cancelling uses the DialogInterface passed to onClick.
     */
    public DialogCancelListener(RenameBouquetDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
