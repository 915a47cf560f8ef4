/*
 * Handles a pick in the service dialog: it fetches the chosen Service2 from the adapter, hands it
 * to the owner's onServiceChosen, then dismisses the dialog.
 */
package app.listeners2;

import android.content.DialogInterface;

import app.adapter.BouquetAdapter;
import app.model2.Service2;

public class ServiceItemClickListener implements DialogInterface.OnClickListener {
    public final BouquetAdapter adapter;
    public final TimerDialogFragment owner;

    public ServiceItemClickListener(TimerDialogFragment owner, BouquetAdapter adapter) {

        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        Service2 service = adapter.getItem(item);

        // Exceptions are swallowed. If onServiceChosen throws, dismiss is skipped and the dialog
        // stays up.
        try {
            owner.onServiceChosen(service);
            dialog.dismiss();
        } catch (Exception e) {
            //ignore
        }
    }
}
