/*
 * Passes a tap on a service row to ServiceSearchAdapter.toggleSelection with that row's event,
 * which acts only when the adapter was built clickable.
 */
package app.searchrequest;

import android.view.View;

import app.model2.EpgEvent;

/**
 * Item click listener.
 */
public class ItemClickListener implements View.OnClickListener {

    public final ServiceSearchAdapter adapter;
    public final EpgEvent item;

    public ItemClickListener(ServiceSearchAdapter adapter, EpgEvent item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        adapter.toggleSelection(view, item);
    }
}
