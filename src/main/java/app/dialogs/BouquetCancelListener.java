/*
 * Negative-button handler for AddBouquetDialog2 that only cancels the dialog; the constructor
 * argument is not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

public class BouquetCancelListener implements DialogInterface.OnClickListener {

    public BouquetCancelListener(AddBouquetDialog2 manager) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
