/*
 * Cancel-button handler for the add-bouquet dialog: it cancels whichever dialog delivers the click
 * and ignores the dialog given to its constructor.
 */
package app.dialogs;

import android.content.DialogInterface;

public class AddBouquetCancelClickListener implements DialogInterface.OnClickListener {
    public AddBouquetCancelClickListener(AddBouquetDialog addBouquetDialog) {
    }

    @Override
    public void onClick(DialogInterface arg0,
                        int arg1) {
        arg0.cancel();
    }
}
