/*
 * Opens a PositionDialog for one service of the adapter's bouquet, seeded with the row's current
 * one-based position, so the user can type a new place.
 */
package app.ui.channels;

import android.app.FragmentManager;
import android.view.View;

import app.dialogs.PositionDialog;
import app.model2.ServiceGroup;
import app.model2.Service2;

public class PositionDialogListener implements View.OnClickListener {
    public final BouquetCursorAdapter adapter;
    public final Service2 service;

    public PositionDialogListener(BouquetCursorAdapter adapter, Service2 service) {
        this.adapter = adapter;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        ServiceGroup bouquet = adapter.getBouquet();

        // count is zero-based, so a service at count 2 appears in the dialog as position 3.
        int position = service.count + 1;
        FragmentManager fm = adapter.activity.getFragmentManager();
        PositionDialog dialog = new PositionDialog();
        // Any exception while configuring or showing the dialog is dropped, and the tap then has
        // no visible effect.
        try {
            dialog.setPosition(position);
            dialog.setBouquet(bouquet);
            // False selects service mode; the target service is set directly on the dialog's
            // field.
            dialog.setBouquetMode(false);
            dialog.service = service;

            dialog.show(fm, "fragment_pos_dialog");
        } catch (Exception ignored) {
        }
    }
}
