/*
 * Passes a long click on a bouquet row to the adapter's toggleSelection. Its boolean result tells
 * Android whether the long click was consumed.
 */
package app.ui.channels;

import android.view.View;

import app.model2.EpgEvent;

public class BouquetItemLongClickListener implements View.OnLongClickListener {
    public final EpgEvent item;
    public final BouquetCursorAdapter2 adapter;

    public BouquetItemLongClickListener(BouquetCursorAdapter2 bouquetCursorAdapter, EpgEvent epgEvent) {
        this.adapter = bouquetCursorAdapter;
        this.item = epgEvent;
    }

    @Override
    public boolean onLongClick(View view) {
        return BouquetCursorAdapter2.handleLongClick(adapter, view, this.item);
    }
}
