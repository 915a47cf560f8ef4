/*
 * Shows one list of currently running events per overview item that EpgManager reports. Each
 * page's RecyclerView gets an EventAdapter, which is kept in a static map keyed by page index so
 * that later binds can reuse it. The static pageIndex and currentChannel fields are shared by
 * every instance. The constructor and onRefresh match the page count to the number of overview
 * items. The constructor also registers the pager as an EpgManager listener, and propertyChange
 * turns data, timer, cache and settings events into reloads, scrolls, cache drops or a full
 * rebuild.
 */
package app.epg.pager;

import app.enigma.web.EpgManager;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.epg.list.DividerItemDecoration2;
import app.epg.list.MagazineCallbacks;
import app.epg.list.SimplePagerAdapter;
import app.epg.single.EpgSingleFragment;
import app.model2.DatedLabel;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager of "now" event lists with one page per overview item; it listens to EpgManager events to reload,
 * scroll or drop cached pages.
 */
public class EpgNowPagerAdapter extends SimplePagerAdapter implements PropertyChangeListener {

    /**
     * Being static, the cached adapters outlive any single pager instance. The cache is emptied
     * when the bouquet name changes, when isRefreshNeeded finds it older than ten minutes, or on a
     * cache-clear event.
     */
    public static final Map<Integer, RecyclerView.Adapter> adapterCache = new HashMap<>();

    /**
     * The selected page is shared by all instances. It is passed to super as the start page and
     * updated by setCurrentIndex.
     */
    public static int pageIndex = 2;

    /**
     * Holds the last bound bouquet; bindView compares it by name to detect a switch.
     */
    public static ServiceGroup currentChannel = null;

    public final EpgNowFragment fragment;
    /**
     * Set on every bindView; isRefreshNeeded uses it for the ten-minute expiry.
     */
    public Date lastRefresh;

    public EpgNowPagerAdapter(Activity activity, EpgNowFragment fragment) {
        super(activity, fragment, pageIndex);
        this.fragment = fragment;

        if (fragment != null) {
            // Page count equals the number of overview items, and the change is notified only when
            // the count differs.
            int newItemCount = EpgManager.getInstance(fragment.getActivity()).getOverviewItems(true, true, 0).size();
            if (newItemCount != pageCount) {
                pageCount = newItemCount;
                notifyDataSetChanged();
            }
        }
        // Registration happens even when fragment is null; propertyChange then returns at once.
        EpgManager.getInstance(activity).addListener(this);
    }

    @Override
    public boolean shouldCreateAll() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_epg_now_view;
    }

    @Override
    public int getTitleViewId() {
        return R.id.textViewEPGNowLoading;
    }

    @Override
    public int getContentViewId() {
        return R.id.ListViewEPGNow;
    }

    @Override
    public void refreshPage(boolean forceDownload) {
        refreshView(forceDownload, true);
        // The REFRESH_FINISHED notification carries EpgSingleFragment's class string as its value.
        EpgManager.getInstance(activity).notifyListeners("REFRESH_FINISHED", EpgSingleFragment.class.toString());
    }

    @Override
    public void bindView(View v, boolean forceDownload, final int pageIndex, boolean preserveCached) {
        String message = "refreshView EPGNow " + pageIndex + "Force: " + forceDownload;
        lastRefresh = new Date();
        ServiceGroup refChannel = this.fragment.getBouquet();

        // Nothing is bound while the fragment has no bouquet.
        if (refChannel != null) {

            // A bouquet with a different name discards every cached adapter, because they hold the
            // old bouquet's events.
            if (currentChannel != null && !currentChannel.name.equals(refChannel.name))
                clearCache(null);

            currentChannel = refChannel;

            final RecyclerView rw = (RecyclerView) v;

            RecyclerView.Adapter adapter = rw.getAdapter();

            // A cached adapter is reused only when the view has none and no download is forced.
            // Its data is already loaded, so the page's loading title is hidden.
            if (adapter == null && (adapterCache.containsKey(pageIndex)) && !forceDownload) {
                adapter = adapterCache.get(pageIndex);
                if (titleViews.get(pageIndex) != null)
                    titleViews.get(pageIndex).setVisibility(View.GONE);
            }

            // To reuse an adapter, scroll state is saved, its "now" is reset and its cursor closed
            // before it refreshes from the first visible row. Otherwise a new adapter is built and
            // cached.
            if (adapter != null && !forceDownload) {
                ((StatefulRecyclerView) rw).saveState();
                EventAdapter eventAdapter = (EventAdapter) adapter;
                eventAdapter.now = new Date();
                eventAdapter.closeCursor();
                eventAdapter.refreshAtFirstVisible(refChannel, null, preserveCached);

            } else {
                EventDiffCallback diffCallback = new EventDiffCallback(this);

                // Both the static selected page and the bound page index (the parameter shadowing
                // the static field) are passed in.
                adapter = new EventAdapter(activity, R.layout.listitem_event, this.fragment,
                        rw, refChannel, true, "EPGNow", EpgNowPagerAdapter.pageIndex, diffCallback,
                        preserveCached, this, pageIndex);

                adapterCache.put(pageIndex, adapter);
            }

            EventAdapter aListAdapter = (EventAdapter) adapter;

            // Registering here makes this adapter what currentPage and pageAt return.
            pages.put(pageIndex, aListAdapter);

            final StatefulLayoutManager sllm = new StatefulLayoutManager(activity);

            // Restores the fragment's selected row when one is set (non-negative) and the selected
            // page is above 0.
            if (EpgNowFragment.selectedIndex >= 0 && EpgNowPagerAdapter.pageIndex > 0 ) {
                new StringBuilder("setTargetStartPos ").append(EpgNowFragment.selectedIndex).toString();
                sllm.setPendingScroll(EpgNowFragment.selectedIndex, 0);
            }

            rw.setLayoutManager(sllm);
            rw.setAdapter(aListAdapter);
            rw.setHasFixedSize(false);
            rw.setItemAnimator(null);

            this.showActionPanel(rw, this.pager);

            // Views can be rebound, so the divider is added only once; otherwise dividers would
            // stack.
            if (rw.getItemDecorationCount() == 0)
                rw.addItemDecoration(new DividerItemDecoration2(rw.getContext(), 1));
        }
    }

    @Override
    public void onPageSelected(int pageIndex) {
    }

    @Override
    public int getCurrentItem() {
        return pageIndex;
    }

    @Override
    public void setCurrentIndex(int pageIndex) {
        this.currentIndex = pageIndex;
        // The static field is written too, so getCurrentItem and later instances start on this
        // page.
        EpgNowPagerAdapter.pageIndex = pageIndex;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<DatedLabel> items = EpgManager.getInstance(this.fragment.getMainActivity()).getOverviewItems(true, true, 0);

        // Positions past the overview list get an empty title.
        if (items.size() > position)
            return items.get(position).label;
        else
            return "";
    }

    @Override
    public void onRefresh() {

        if (fragment != null) {
            int newItemCount = EpgManager.getInstance(fragment.getActivity()).getOverviewItems(true, true, 0).size();
            if (newItemCount != pageCount) {
                pageCount = newItemCount;
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public boolean isRefreshNeeded() {

        // Cached pages older than ten minutes are discarded
        if (lastRefresh != null && (new Date().getTime() - lastRefresh.getTime()) > 1000 * 60 * 10) {
            clearCache(null);
            return true;
        }

        MagazineCallbacks aListAdapter = currentPage();
        // An empty current page always forces a refresh.
        if (aListAdapter != null && aListAdapter.getCount() == 0) return true;

        if (this.activity != null) {
            if (EpgManager.getInstance(this.activity).firstOverviewTime != null) {
                // The overview must start at the next full hour
                GregorianCalendar calCurrentFull = new GregorianCalendar();
                calCurrentFull.set(Calendar.MINUTE, 0);
                calCurrentFull.set(Calendar.SECOND, 0);
                calCurrentFull.set(Calendar.MILLISECOND, 0);
                calCurrentFull.add(Calendar.HOUR_OF_DAY, 1);

                if (!calCurrentFull.getTime().equals(EpgManager.getInstance(this.activity).firstOverviewTime)) {
                    EpgManager.log("Refresh for DrawerListviewAdapter needed", false, false, false);
                    return true;
                }

                return !calCurrentFull.getTime().equals(EpgManager.getInstance(this.activity).firstOverviewTime);

            }
        }

        // Without an overview start time, the result depends on whether the current page is empty.
        return currentPage() != null ? currentPage().isEmpty() : false;

    }

    @Override
    public void clearCache(Integer resetIndex) {
        // Super clears its own state, then the static cache drops the one index, or everything
        // when resetIndex is null.
        super.clearCache(resetIndex);

        if (resetIndex != null)
            adapterCache.remove(resetIndex);
        else
            adapterCache.clear();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        // Events are ignored unless this pager's fragment is the current one.
        if (this.fragment == null || !this.fragment.isCurrentFragment())
            return;

        if ("EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName())
                || "TIMER_DATA_AVAILABLE".equals(evt.getPropertyName())
                || "TIMER_REMOVED".equals(evt.getPropertyName())
                || "TIMER_STATE_CHANGED".equals(evt.getPropertyName())
                || "TIMER_CONTENT_CHANGED".equals(evt.getPropertyName())) {

            if (isActivityNamed(EpgNowFragment.class.getName())) {
                EpgManager.log("DEBUG: EPGNowPager: Update received", false, false, false);

                // Adapter changes are posted to the UI thread.
                this.activity.runOnUiThread(() -> {
                    if (EpgNowPagerAdapter.this.currentPage() != null) {

                        // New EPG data reloads the page for the Service2 carried in the event,
                        // while timer events only scroll to the selected page's position.
                        if ("EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName()))
                            ((EventAdapter) EpgNowPagerAdapter.this.currentPage()).reload(
                                    EpgNowPagerAdapter.this.pageIndex, (Service2) evt.getNewValue(),
                                    false);
                        else
                            EpgNowPagerAdapter.this.currentPage().scrollToPosition(EpgNowPagerAdapter.this.pageIndex);

                        // Page 1 gets the same treatment unless it is the selected page, which was
                        // already handled above.
                        if (EpgNowPagerAdapter.this.pageAt(1) != null && EpgNowPagerAdapter.this.pageIndex != 1)
                            if ("EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName()))
                                ((EventAdapter) EpgNowPagerAdapter.this.pageAt(1)).reload(
                                        1, (Service2) evt.getNewValue(), false);
                            else
                                EpgNowPagerAdapter.this.pageAt(1).scrollToPosition(1);
                    }
                });

            }
        } else {
            if ("CLEAR_LIST_CACHE".equals(evt.getPropertyName())) {

                // A value such as "EPGNow_3" clears index 3, parsed from the text after the first
                // underscore. A non-numeric suffix throws NumberFormatException.
                if (evt.getNewValue() != null && ((String) evt.getNewValue()).startsWith("EPGNow"))
                    clearCache(Integer.valueOf(((String) evt.getNewValue()).substring(((String) evt.getNewValue()).indexOf("_") + 1)));

            } else {
                if ("VIEWSETTINGS_CHANGED".equals(evt.getPropertyName())) {

                    // Everything is dropped, and the selected page and its neighbours are detached
                    // (views found by ids of pageIndex ±1) so that the forced refresh rebuilds
                    // them with new settings.
                    clearCache(null);

                    if (isActivityNamed(EpgNowFragment.class.getName())) {
                        if (this.pager.findViewById(EpgNowPagerAdapter.this.pageIndex - 1) != null)
                            ((RecyclerView) this.pager.findViewById(EpgNowPagerAdapter.this.pageIndex - 1)).setAdapter(null);
                        if (EpgNowPagerAdapter.this.currentPageView() != null)
                            ((RecyclerView) EpgNowPagerAdapter.this.currentPageView()).setAdapter(null);
                        if (this.pager.findViewById(EpgNowPagerAdapter.this.pageIndex + 1) != null)
                            ((RecyclerView) this.pager.findViewById(EpgNowPagerAdapter.this.pageIndex + 1)).setAdapter(null);

                        refreshView(true, true);
                    }
                }
            }
        }
    }

}
