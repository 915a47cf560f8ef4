package app.searchrequest;

import android.view.View;

import app.model2.EpgEvent;

/**
 * Long click listener.
 */
public class ItemLongClickListener implements View.OnLongClickListener {

    public final ServiceSearchAdapter adapter;
    public final EpgEvent item;

    public ItemLongClickListener(ServiceSearchAdapter adapter, EpgEvent item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        // The long click is consumed only when the adapter is clickable, because toggleSelection
        // returns false otherwise.
        return adapter.toggleSelection(view, item);
    }
}
