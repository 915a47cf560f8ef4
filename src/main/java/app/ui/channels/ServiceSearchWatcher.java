/*
 * Reruns the channel search as the user types. Each change copies the text into the channel
 * adapter's searchText. Unless the adapter is reloading, it then starts a LoadChannelsTask with
 * the same channel and hidden-service setting and the new text.
 */
package app.ui.channels;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class ServiceSearchWatcher implements TextWatcher
{
    public final ProviderSelectionFragment owner;

    public final EditText searchInput;

    public ServiceSearchWatcher(final ProviderSelectionFragment s, EditText e)
    {
        owner = s;
        searchInput = e;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (searchInput != null && searchInput.getText() != null)
            {
                ChannelListAdapter adapter = ProviderSelectionFragment.getServiceAdapter(owner);
                // The text is saved even while a reload is running, so the adapter keeps the
                // newest search.
                String searchText = adapter.searchText = searchInput.getText().toString();

                if (!adapter.reloading) {

                    // The context, channel and includeHidden values are taken from the adapter, so
                    // only the search text differs between loads.
                    adapter.loadTask3 = new ChannelListAdapter.LoadChannelsTask(adapter, adapter.context3, adapter.channel, adapter.includeHidden, searchText, null);

                    adapter.loadTask3.execute();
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
