/*
 * Handles taps on a bouquet row. When the adapter's program list is empty, the tap opens the
 * detail EPG view for the bouquet, passing the list and filter text. Otherwise it toggles the
 * row's selection through handleClick, just as a long click does.
 */
package app.ui.channels;

import android.view.View;
import android.widget.ListView;

import app.epg.list.EpgCursorAdapter;
import app.model2.EpgEvent;

public class BouquetItemClickListener2 implements View.OnClickListener {
    public final BouquetCursorAdapter2 adapter;
    public final EpgEvent item;

    public BouquetItemClickListener2(BouquetCursorAdapter2 bouquetCursorAdapter, EpgEvent epgEvent) {
        this.adapter = bouquetCursorAdapter;
        this.item = epgEvent;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.getPrograms().size() == 0) {
            EpgCursorAdapter epgCursorAdapter = this.adapter;
            epgCursorAdapter.selectionListener.showDetailEpgView(epgCursorAdapter.activity, this.item, (ListView) epgCursorAdapter.listView, epgCursorAdapter.filterText, false, true);
            return;
        }
        BouquetCursorAdapter2.handleClick(this.adapter, view, this.item);
    }
}
