/*
 * Handles a pick in the bouquet dialog: it looks up the chosen ServiceGroup in the adapter, asks
 * the owner to show that group's services, then dismisses the bouquet dialog.
 */
package app.listeners2;

import android.content.DialogInterface;

import app.adapter.BouquetArrayAdapter;
import app.model2.ServiceGroup;

public class BouquetItemClickListener implements DialogInterface.OnClickListener {
    public final BouquetArrayAdapter adapter;
    public final TimerDialogFragment owner;

    public BouquetItemClickListener(TimerDialogFragment owner, BouquetArrayAdapter adapter) {

        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        ServiceGroup group = adapter.getItem(item);

        // Any exception is swallowed. dismiss comes after the call, so a failure leaves the dialog
        // open.
        try {
            owner.showServiceDialog(group);
            dialog.dismiss();
        } catch (Exception e) {
            //ignore
        }
    }
}
