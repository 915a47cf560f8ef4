/*
 * Reruns the provider search as the user types. Each text change stores the input as the provider
 * adapter's query and, unless a load is already pending, starts a new ProviderCursorTask with it.
 * Only onTextChanged does any work.
 */
package app.ui.channels;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class BouquetSearchWatcher implements TextWatcher
{
    public final ProviderSelectionFragment owner;

    public final EditText searchInput;

    public BouquetSearchWatcher(final ProviderSelectionFragment s, EditText e)
    {
        owner = s;
        searchInput = e;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (searchInput != null && searchInput.getText() != null)
            {
                ProviderCursorAdapter adapter = ProviderSelectionFragment.getProviderAdapter(owner);
                // The query is saved on the adapter even when no task starts, so the adapter
                // always holds the latest text while a load is pending.
                String query = adapter.query = searchInput.getText().toString();

                if (!adapter.pending) {

                    // The task reuses the adapter's own context and radio mode, so only the query
                    // changes between searches.
                    adapter.loadTask2 = new ProviderCursorAdapter.ProviderCursorTask(adapter, adapter.context2, adapter.radioMode, query, null);

                    adapter.loadTask2.execute();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }
}
