/*
 * On a tap in the provider list, shows the loading spinner and hides the service list. It then
 * turns the tapped cursor row into a Service2 through the provider adapter and asks the fragment
 * to show that provider's services.
 */
package app.ui.channels;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;

public class ServiceItemClickListener implements AdapterView.OnItemClickListener
{
    public final ProviderSelectionFragment owner;

    public final ListView listView;

    /**
     * sourceList supplies the tapped row; listView is the list hidden while the services load.
     */
    public final ListView sourceList;

    public ServiceItemClickListener(final ProviderSelectionFragment s, ListView v, ListView list)
    {
        owner = s;
        listView = v;
        sourceList = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        ProviderSelectionFragment.getRootView(owner).findViewById(R.id.progressBarLoadingServices).setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // The provider is stored in the static cachedService, shared by all
        // ProviderSelectionFragment instances, before showServicesFor reads it.
        ProviderSelectionFragment.cachedService = (Service2) ProviderSelectionFragment.getProviderAdapter(owner).attachCursor((Cursor) sourceList.getItemAtPosition(position), null);
        owner.showServicesFor(ProviderSelectionFragment.cachedService);
    }
}
