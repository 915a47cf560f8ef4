/*
 * Click handler for a whole bouquet row that toggles selection of the Service2 built at bind time;
 * the adapter refuses the toggle when selection is not allowed.
 */
package app.ui.channels;

import android.view.View;

import app.model2.Service2;

public class RowClickListener implements View.OnClickListener {
    public final BouquetCursorAdapter adapter;
    public final View itemView;
    public final Service2 service;

    public RowClickListener(BouquetCursorAdapter adapter, View itemView, Service2 service) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleSelection(itemView, service);
    }
}
