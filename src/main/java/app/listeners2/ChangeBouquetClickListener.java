/*
 * Neutral button of the service dialog: it sends the user back to the owner's bouquet list through
 * showBouquetDialog.
 */
package app.listeners2;

import android.content.DialogInterface;

public class ChangeBouquetClickListener implements DialogInterface.OnClickListener {
    public final TimerDialogFragment owner;

    public ChangeBouquetClickListener(TimerDialogFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showBouquetDialog();
    }
}
