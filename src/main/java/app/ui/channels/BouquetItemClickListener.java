/*
 * Handles taps in a ProviderSelectionFragment list. When the tapped row holds a Service2, it is
 * passed to the fragment's onServiceSelected; a row holding any other kind of item is ignored.
 */
package app.ui.channels;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.model2.Service2;

public class BouquetItemClickListener implements AdapterView.OnItemClickListener
{
    public final ProviderSelectionFragment owner;

    public final ListView listView;

    public BouquetItemClickListener(final ProviderSelectionFragment s, ListView v)
    {
        owner = s;
        listView = v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The item is read from the stored list view, not from the parent argument.
        if (listView.getItemAtPosition(position) instanceof Service2) {
            Service2 selService = (Service2) listView.getItemAtPosition(position);

            if (selService != null)
                owner.onServiceSelected(selService);
        }
    }

}
