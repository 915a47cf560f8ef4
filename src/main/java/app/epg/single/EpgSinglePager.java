/*
 * Pages through the services of the host fragment's bouquet, with one RecyclerView page per
 * service, each backed by an EpgSingleAdapter. bindView picks the service from the page view's id
 * and either reuses an adapter from the static adapterCache, keyed by page position, or builds a
 * new one. It then resets the layout manager and dividers. The constructor registers the pager
 * with EpgManager, so propertyChange handles selection, cache, filter, data, timer and
 * view-setting events while the host is the current fragment. onPageSelected announces the new
 * service on that same channel, so selecting a page comes back through propertyChange and reloads
 * the current page.
 */
package app.epg.single;

import app.listeners.Preferences;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.MagazineCallbacks;
import app.epg.list.SimplePagerAdapter;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.DataUpdateFinishedTask;
import app.tasks.DataUpdateTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class EpgSinglePager extends SimplePagerAdapter implements PropertyChangeListener {

    /**
     * Adapters by page position, kept static so they outlive a pager instance; clearCache empties
     * one slot, or every slot when given null.
     */
    public static final Map<Integer, RecyclerView.Adapter> adapterCache = new HashMap<>();
    /**
     * Static index of the selected page, read by getCurrentItem and written by setCurrentIndex.
     */
    public static int currentPageIndex = 0;
    public final EpgSingleFragment host;
    /**
     * Bouquet seen by the previous bindView; a change in its name drops every cached adapter.
     */
    public ServiceGroup lastBouquet;

    public EpgSinglePager(final Activity activity, final ServiceGroup bouquet, final Service2 service, final EpgSingleFragment selectionListener) {
        super(activity, selectionListener, currentPageIndex);
        host = selectionListener;

        // The page count follows the number of services in the host's bouquet, and the adapter is
        // notified only when the two differ.
        final int numberOfServices = host.getBouquet().services.size();
        if (numberOfServices != pageCount) {
            pageCount = numberOfServices;
            notifyDataSetChanged();
        }
        EpgManager.getInstance(activity).addListener(this);
    }


    @Override
    @SuppressLint("ResourceType")
    public void bindView(View view, boolean forceUpdate, int position, boolean loadFromDB) {
        "RecyclerView.refreshView ".concat(String.valueOf(view.getId())).concat(" ForceUpdate: ").concat(String.valueOf(forceUpdate)).concat(" Pos: ").concat(String.valueOf(position)).concat(" Delay: ").concat(String.valueOf(loadFromDB));

        // fetch service of the new page view
        Service2 service=null;
        // Page view ids double as indexes into the bouquet's services. An id beyond the list falls
        // back to the first service, and an empty bouquet leaves service null.
        if (host.getBouquet().services.size() > view.getId()) {
            service = host.getBouquet().services.get(view.getId());
        } else if (host.getBouquet().services.size() > 0) {
            service = host.getBouquet().services.get(0);
        }

        // check cardview settings
        int layout;
        final Preferences appConfig=Preferences.getInstance(activity);
        int layout2 = R.layout.listitem_event_single;
        // use_cardview selects the card row layout; the same preference chooses the page layout in
        // getLayoutId and the dividers below.
        if (appConfig.getPrefs().getBoolean(appConfig.toProfileKey("use_cardview"), false)) {
            layout2 = R.layout.listitem_event_single_cards;
        }
        layout = layout2;
        // cast current view and load the cached content adapter
        final RecyclerView recyclerView = (RecyclerView) view;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        //check change of bouquet
        final ServiceGroup currentBouquet=host.getBouquet();
        // Bouquets are compared by name, so two bouquet objects with one name count as unchanged;
        // the first bind only records the bouquet.
        if (lastBouquet != null) {
            if (!lastBouquet.name.equals(currentBouquet.name)) {
                //bouquet changed so clear everything
                this.clearCache(null);
            }
        }
        lastBouquet = currentBouquet;

        // The cache is used only for a view that has no adapter and only without forceUpdate; on a
        // hit, the page's title view, the empty-state text, is hidden.
        if (adapter == null && adapterCache.containsKey(position) && !forceUpdate) {
            adapter = adapterCache.get(position);

            final TextView emptyView = (TextView) titleViews.get(position);
            if (emptyView != null) {
                titleViews.get(position).setVisibility(View.GONE);
            }
        }

        // create adapter if we couldn't get one from the cache or if we force the reload of the adapter, if ok update
        if (adapter == null || forceUpdate) {
            adapter = new EpgSingleAdapter(activity, layout, activity, service, host.getBouquet(), host,
                    recyclerView, true, "EPGSingle", new EventDiffCallback(), loadFromDB, this, position);
            //add adapter to list
            adapterCache.put(position, adapter);
        } else {
            ((StatefulRecyclerView) recyclerView).saveState();

            // A kept adapter is reused: the recycler state is saved first, then the adapter's
            // cursor is closed and reloaded from the first visible item for the current bouquet
            // and service.
            BaseEventAdapter adapter2 = (EpgSingleAdapter) adapter;
            adapter2.closeCursor();
            adapter2.refreshAtFirstVisible(host.getBouquet(), service, loadFromDB);
        }

        //update page
        pages.put(position, (EpgSingleAdapter) adapter);
        // A fresh StatefulLayoutManager is set on every bind, and item animations are turned off.
        recyclerView.setLayoutManager(new StatefulLayoutManager(activity));
        recyclerView.setAdapter((EpgSingleAdapter) adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        showActionPanel(recyclerView, pager);

        //Check divider setting
        final Preferences appConfig2=Preferences.getInstance(activity);
        // The card layout drops the item decorations. The plain layout gets one vertical divider,
        // added only when none is present, so rebinding does not stack dividers.
        if (appConfig2.getPrefs().getBoolean(appConfig2.toProfileKey("use_cardview"), false)) {
            for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
                recyclerView.removeItemDecorationAt(i);
            }
        } else if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    public int getCurrentItem() {
        return currentPageIndex;
    }

    /**
     * The event comes back to propertyChange, which sets the host's service and reloads the
     * current page.
     */
    @Override
    public void onPageSelected(int position) {
        //notify selected page
        EpgManager.getInstance(activity).notifyListeners("EPG_SINGLE_SERVICE_SELECTED", host.getBouquet().getService(position));
    }

    @Override
    public void setCurrentIndex(int index) {
        // Both the inherited index and the static page index are updated, so getCurrentItem
        // returns the new index in every instance.
        currentIndex = index;
        final String message = "FragmentEPGSingle.setCurrentPageIndex " + index;
        currentPageIndex = index;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        ServiceGroup sg=host.getBouquet();
        // Returns an empty title when the bouquet or its service list is missing or the entry is
        // null.
        if (sg != null && sg.services != null && sg.services.get(position) != null) {
            return sg.services.get(position).serviceName;
        } else {
            return "";
        }
    }

    @Override
    public int getLayoutId() {
        final Preferences appConfig = Preferences.getInstance(activity);
        if (appConfig.getPrefs().getBoolean(appConfig.toProfileKey("use_cardview"), false)) {
            return R.layout.fragment_epg_single_view_cards;
        } else {
            return R.layout.fragment_epg_single_view;
        }
    }

    @Override
    public void onRefresh(){
        // Does the same sync as the constructor: the page count is reset to the service count, and
        // the adapter is notified only on a difference.
        int index=host.getBouquet().services.size();
        if (index != pageCount) {
            pageCount = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Every event is ignored unless the host is the current fragment.
        if (host != null && host.isCurrentFragment()) {
            if ("EPG_SINGLE_SERVICE_SELECTED".equals(evt.getPropertyName())) {
                final Service2 selectedService = (Service2) evt.getNewValue();

                host.setService(selectedService);
                //refresh the current page for the selected service
                activity.runOnUiThread(new ListRefreshRunnable(this));
            } else if ("CLEAR_LIST_CACHE".equals(evt.getPropertyName())) {
                //clear the cached page whose index follows the underscore
                if(evt.getNewValue() != null && ((String)evt.getNewValue()).startsWith("EPGSingle")){
                    // The page index is the text after the first underscore, e.g. EPGSingle_3
                    // clears page 3. Without an underscore, indexOf gives -1, the whole string is
                    // parsed, and Integer.valueOf throws NumberFormatException.
                    final String index=((String)evt.getNewValue()).substring(((String)evt.getNewValue()).indexOf("_")+1);
                    clearCache(Integer.valueOf(index));
                }
            } else if ("FILTER_SINGLEEPG_CHANGED".equals(evt.getPropertyName())) {
                //filters for singleEPG changed so reload everything
                activity.runOnUiThread(new ReloadRunnable(this));
            } else if ("EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName()) || "TIMER_DATA_AVAILABLE".equals(evt.getPropertyName())
                    || "TIMER_REMOVED".equals(evt.getPropertyName()) || "TIMER_STATE_CHANGED".equals(evt.getPropertyName())
                    || "TIMER_CONTENT_CHANGED".equals(evt.getPropertyName())) {

                //data update, check if active fragment is epg single and refresh view then
                if (isActivityNamed(EpgSingleFragment.class.getName()))
                if(!"EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName())){
                    //timer data changed, reload at current position
                    activity.runOnUiThread(() -> {
                        // This branch and the data branch below run only when isActivityNamed
                        // matches EpgSingleFragment; timer changes reload the current page at the
                        // static index.
                        if (currentPage() != null) {
                            currentPage().scrollToPosition(currentPageIndex);
                        }
                    });
                } else {
                    activity.runOnUiThread(() -> {
                        final Service2 ser = (Service2) evt.getNewValue();

                        // The current page is refreshed only when it shows the event's service,
                        // compared by service reference. Otherwise the cached page showing that
                        // service is dropped from the cache.
                        if (currentPage() == null
                                || ((EpgSingleAdapter) currentPage()).service == null
                                || !((EpgSingleAdapter) currentPage()).service.getServiceRef().equals(ser.getServiceRef())) {

                            //page is not current so clear cache
                            //get index of affected page
                            Service2 pageServ;
                            Integer pageNum=null;
                            Integer i=0;

                            for(final Map.Entry<Integer, MagazineCallbacks> page:pages.entrySet()){
                                pageServ=((EpgSingleAdapter)page.getValue()).service;

                                if(ser != null && ser.getServiceRef() != null && pageServ != null
                                        && pageServ.getServiceRef() != null
                                        && ser.getServiceRef().equals(pageServ.getServiceRef())){
                                    pageNum=page.getKey();
                                    break;
                                }
                                i++;
                            }
                            // If no page shows the service, pageNum stays null and
                            // clearCache(null) empties the whole cache.
                            clearCache(pageNum);
                        } else {
                            // The current page shows this service, refresh it
                            EpgManager.log("DEBUG: EPGSinglePager: Update received for service " + ser.serviceName, false, false, false);
                            refreshView(true, false);
                        }
                    });
                }
            } else if ("VIEWSETTINGS_CHANGED".equals(evt.getPropertyName())) {
                // view settings changed, drop all cached adapters
                clearCache(null);
                if (isActivityNamed(EpgSingleFragment.class.getName())) {
                    // Neighbour pages are found by the view ids currentPageIndex ± 1, which follow
                    // bindView's id-as-position scheme. Detaching their adapters after the cache
                    // is cleared leaves bindView nothing to reuse when refreshView(true, true)
                    // runs.
                    if (pager != null && pager.findViewById(currentPageIndex - 1) != null) {
                        ((RecyclerView) pager.findViewById(currentPageIndex - 1)).setAdapter(null);
                    }

                    if (currentPageView() != null) {
                        ((RecyclerView) currentPageView()).setAdapter(null);
                    }

                    if (pager != null && pager.findViewById(currentPageIndex + 1) != null) {
                        ((RecyclerView) pager.findViewById(currentPageIndex + 1)).setAdapter(null);
                    }

                    refreshView(true, true);
                }
            }
        }
    }

    @Override
    public void refreshPage(boolean delayed) {
        // Only a delayed refresh does anything. It queues a normal-priority update for the host's
        // service, then queues a DATA_UPDATE_FINISHED task after it.
        if (delayed) {
            //queue an EPG update for the selected service
            TaskManager.getInstance(activity).addTask(new DataUpdateTask("EPG Update " + ((host.getService() != null) ? host.getService().serviceName : ""), BaseTask.TaskPriority.NORMAL, host.getService(), false, false, false, true, true));
            //notify when finished that this is done
            TaskManager.getInstance(activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", BaseTask.TaskPriority.NORMAL, false, -1));
        }
    }

    @Override
    public void clearCache(Integer position) {
        // The parent clears its own state first; a null position then empties adapterCache, and
        // any other position removes only that slot.
        super.clearCache(position);
        if(position!=null){
            adapterCache.remove(position);
        }else{
            adapterCache.clear();
        }
    }

    @Override
    public int getTitleViewId() {
        return R.id.textViewEPGSingleEmpty;
    }

    @Override
    public int getContentViewId() {
        return R.id.ListViewEPGSingle;
    }

    @Override
    public boolean shouldCreateAll() {
        return false;
    }
}
