/*
 * Click handler for a row's logo button that toggles selection of the stored service on the whole
 * row view rather than the button, like RowClickListener.
 */
package app.ui.channels;

import android.view.View;

import app.model2.Service2;

public class LogoClickListener implements View.OnClickListener {
    public final BouquetCursorAdapter adapter;
    public final View itemView;
    public final Service2 service;

    public LogoClickListener(BouquetCursorAdapter adapter, View itemView, Service2 service) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleSelection(itemView, service);
    }
}
