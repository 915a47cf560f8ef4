/*
 * Screen for adding services to the current bouquet, with a provider list and a checkable service
 * list, each with its own quick-search field. It registers with EpgManager in onCreateView and
 * reacts in propertyChange to provider events. Those events toggle progress bars, lists and the
 * empty row, and the service adapter is created once provider data arrives. Checked service refs
 * live in the static ChannelListAdapter.checkedRefs map, which the constructor clears and
 * addSelectedServices turns into one BouquetEditorTask per ref.
 */
package app.ui.channels;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.tasks.BaseTask;
import app.tasks.BouquetEditorTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProviderSelectionFragment extends DreamFragment implements PropertyChangeListener {

    /**
     * Passed to both list adapters; in showServicesFor it picks which fixed reference counts as
     * the unfiltered group.
     */
    public boolean bouquetMode = false;
    public ListView providerList;
    public ChannelListAdapter serviceAdapter;
    public ProviderCursorAdapter providerAdapter;
    public View rootView;

    /**
     * These static accessors return null until their field is set: rootView in onCreateView,
     * providerAdapter in loadProviders, serviceAdapter once provider info arrives or
     * showServicesFor runs.
     */
    public static ProviderCursorAdapter getProviderAdapter(ProviderSelectionFragment fragment) {
        return fragment.providerAdapter;
    }

    public static ChannelListAdapter getServiceAdapter(ProviderSelectionFragment fragment) {
        return fragment.serviceAdapter;
    }

    public static View getRootView(ProviderSelectionFragment fragment) {
        return fragment.rootView;
    }
    /**
     * Static, so shared by all instances; when set, the PROVIDER_INFO_AVAILABLE handler shows this
     * service's list instead of the unfiltered one.
     */
    public static Service2 cachedService;

    public ProviderSelectionFragment() {
        // Clearing the shared static map here makes each new fragment start with no checked
        // services.
        ChannelListAdapter.checkedRefs.clear();
    }

    public void loadProviders() {
        providerList = (ListView) rootView.findViewById(R.id.listViewProviders);
        // Needs rootView, so it can only run after onCreateView has inflated the layout; the list
        // stays hidden behind the progress bar until PROVIDER_INFO_AVAILABLE shows it.
        providerList.setVisibility(View.GONE);
        rootView.findViewById(R.id.progressBarLoadingProvider).setVisibility(View.VISIBLE);
        providerAdapter = new ProviderCursorAdapter(mainActivity, R.layout.listitem_provider, mainActivity, this, providerList, bouquetMode, page, 0);
        providerList.setAdapter(providerAdapter);
    }

    public DreamFragment newInstance() {
        return new ProviderSelectionFragment();
    }

    @Override
    public EpgEvent getSelectedEvent() {
        return null;
    }

    @Override
    public List<EpgEvent> getEvents() {
        return new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onServiceSelected(Service2 service) {
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                          android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        (EpgManager.getInstance(mainActivity)).addListener(this);

        // Inflate layout
        rootView = inflater.inflate(R.layout.fragment_provider_all, container, false);

        // Quicksearch watcher
        EditText e1 = (EditText) rootView.findViewById(R.id.editTextQuickSearch);
        e1.addTextChangedListener(new BouquetSearchWatcher(this, e1));

        // Quicksearch watcher
        EditText e2 = (EditText) rootView.findViewById(R.id.editTextQuickSearch2);
        e2.addTextChangedListener(new ServiceSearchWatcher(this, e2));

        // Load provider adapter
        loadProviders();

        // Create listener for selection of service
        final ListView listViewServices = (ListView) rootView.findViewById(R.id.listViewServices);
        listViewServices.setOnItemClickListener(new BouquetItemClickListener(this, listViewServices));

        // Create listener for selection of provider
        ListView listViewProviders = (ListView) rootView.findViewById(R.id.listViewProviders);
        listViewProviders.setOnItemClickListener(new ServiceItemClickListener(this, listViewServices, listViewProviders));

        return rootView;
    }

    public int getServiceLayout() {
        return R.layout.listitem_service_check;
    }

    @Override
    public void finishAction() {
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    /**
     * Removing the listener undoes the addListener call in onCreateView, so no property event
     * reaches this fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        (EpgManager.getInstance(mainActivity)).propertyListeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume broadcasts REFRESH_FINISHED through reloadBouquet; nothing is requeried
        // here.
        reloadBouquet();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events are matched by property name, and any other name is ignored. PROVIDER_WAIT hides
        // everything but the empty-view row, including both progress bars.
        if ("PROVIDER_WAIT".equals(event.getPropertyName())) {

            // Show progress bar
            rootView.findViewById(R.id.tableRowEmptyView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.progressBarLoadingServices).setVisibility(View.GONE);
            rootView.findViewById(R.id.listViewServices).setVisibility(View.GONE);
            rootView.findViewById(R.id.progressBarLoadingProvider).setVisibility(View.GONE);
            rootView.findViewById(R.id.listViewProviders).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRowTop).setVisibility(View.GONE);
        } else if ("PROVIDER_INFO_AVAILABLE".equals(event.getPropertyName())) {
            rootView.findViewById(R.id.progressBarLoadingProvider).setVisibility(View.GONE);
            rootView.findViewById(R.id.listViewProviders).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tableRowEmptyView).setVisibility(View.GONE);
            rootView.findViewById(R.id.tableRowTop).setVisibility(View.VISIBLE);

            // Only an empty-string value checks the first provider and sets up the service list;
            // any other value just leaves the provider list shown.
            if (event.getNewValue().equals("")) {
                // Select provider
                providerList.setItemChecked(0, true);

                // Control loading of services manually
                ListView listViewServices = (ListView) rootView.findViewById(R.id.listViewServices);
                // A cached service takes the filtered path through showServicesFor; otherwise the
                // adapter gets a null group, the same as the all-services case.
                if (cachedService != null) {
                    showServicesFor(cachedService);
                } else {
                    serviceAdapter = new ChannelListAdapter(mainActivity, getServiceLayout(), mainActivity,
                            this, listViewServices, null, bouquetMode, isSelectable(), false, page, 0);
                    listViewServices.setAdapter(serviceAdapter);
                }
            }
        } else if ("PROVIDER_SERVICES_AVAILABLE".equals(event.getPropertyName())) {
            // This event is what reveals the service list.
            rootView.findViewById(R.id.progressBarLoadingServices).setVisibility(View.GONE);
            rootView.findViewById(R.id.listViewServices).setVisibility(View.VISIBLE);
        } else if ("PROVIDER_RELOAD".equals(event.getPropertyName())) {
            rootView.findViewById(R.id.tableRowTop).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tableRowEmptyView).setVisibility(View.GONE);
            // Rebuilding the provider adapter hides the list again until the next
            // PROVIDER_INFO_AVAILABLE.
            loadProviders();
        }
    }

    @Override
    public void reloadBouquet() {
        ((EpgManager) EpgManager.getInstance(mainActivity)).notifyListeners("REFRESH_FINISHED", this.getClass().toString());
    }

    public void addSelectedServices() {
        // Each checked ref becomes its own task for the bouquet from getBouquet(). The last flag
        // is true whenever more than one ref is checked, so three refs give three tasks with true
        // and one ref gives false.
        EpgManager.log("Selected services to add: " + ChannelListAdapter.checkedRefs.size(), false, false, false);
        Iterator<String> it = ChannelListAdapter.checkedRefs.keySet().iterator();
        while (it.hasNext()) {
            String sref = it.next();
            TaskManager.getInstance(mainActivity).addTask(new BouquetEditorTask("Add service " + sref, BaseTask.TaskPriority.NORMAL,
                    getBouquet().getServiceRef(), sref, getBouquet().name3, getBouquet().bouquetType, ChannelListAdapter.checkedRefs.size() > 1));
        }
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.prov_addservices);
    }

    public boolean isSelectable() {
        return true;
    }

    public void showServicesFor(Service2 marker) {
        ListView listViewServices = (ListView) rootView.findViewById(R.id.listViewServices);
        // Outside bouquet mode the first fixed reference, in bouquet mode the second, marks the
        // unfiltered group; a match hands null to ChannelListAdapter instead of the marker.
        Service2 service = marker;

        // Special settings for group "ALL"
        if ((!bouquetMode && "1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name".equals(service.getServiceRef()))
                || (bouquetMode && "1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name".equals(service.getServiceRef()))) {
            service = null;
        }

        // Every call builds and installs a new adapter, replacing the previous one.
        serviceAdapter = new ChannelListAdapter(mainActivity, getServiceLayout(), mainActivity, this, listViewServices, service, bouquetMode, isSelectable(), false, page, 0);
        listViewServices.setAdapter(serviceAdapter);
    }

    public String getListType() {
        return "BOUQUET";
    }
}
