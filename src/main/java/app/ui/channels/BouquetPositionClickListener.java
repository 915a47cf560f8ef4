/*
 * Opens the position dialog in bouquet mode for the tapped bouquet. It passes the one-based
 * position and, as the offset, the adapter's TV bouquet count.
 */
package app.ui.channels;

import android.app.FragmentManager;
import android.view.View;

import app.dialogs.PositionDialog;
import app.model2.ServiceGroup;

public class BouquetPositionClickListener implements View.OnClickListener {
    public final ServiceGroup bouquet;
    public final BouquetCursorAdapter2 adapter;

    public BouquetPositionClickListener(BouquetCursorAdapter2 bouquetCursorAdapter, ServiceGroup serviceGroup) {
        this.adapter = bouquetCursorAdapter;
        this.bouquet = serviceGroup;
    }

    @Override
    public void onClick(View view) {
        BouquetCursorAdapter2 bouquetCursorAdapter2 = this.adapter;
        ServiceGroup serviceGroup = this.bouquet;
        // Positions are one-based: counter 6 gives 7, and with 5 TV bouquets the offset is 5.
        int position = serviceGroup.counter + 1;
        int selectedIndex = BouquetCursorAdapter2.getSelectedIndex(bouquetCursorAdapter2);
        FragmentManager fragmentManager = bouquetCursorAdapter2.activity.getFragmentManager();
        PositionDialog newInstance = new PositionDialog();
        // Any exception while setting up or showing the dialog is swallowed, so a failed tap does
        // nothing.
        try {
            newInstance.setPosition(position);
            newInstance.setBouquet(serviceGroup);
            newInstance.setBouquetMode(true);
            newInstance.offset = selectedIndex;
            newInstance.show(fragmentManager, "fragment_pos_dialog");
        } catch (Exception unused) {
        }
    }
}
