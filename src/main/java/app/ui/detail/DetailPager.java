/*
 * A search pager for an event's detail view with three tabs: timers at 0, EPG repeats at 1 and
 * movies at 2, each backed by an adapter built in createAdapter. The selected tab is held in a
 * static field, so every instance shares it and it persists between views. Changing tab notifies
 * EpgManager listeners first of the click and, on an actual change, of a completed search carrying
 * the maximum result count.
 */
package app.ui.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.listeners2.TimerPagerAdapter;
import app.model2.EpgEvent;
import app.movies.adapter.MoviePagerAdapter;
import app.searchrequest.EpgSearchAdapter;
import app.searchrequest.EventItemCallback;
import app.searchrequest.SearchPager;
import app.searchrequest.ServiceItemCallback;
import app.searchrequest.ServiceSearchAdapter;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class DetailPager extends SearchPager implements PropertyChangeListener {

    public static final Map<Integer, RecyclerView.Adapter> adapterCache2 = new HashMap<>();
    /**
     * Shared by all instances; starting at 1 opens the EPG tab first.
     */
    public static int selectedTab = 1;
    /**
     * The event whose data drives all tabs, returned by getSearchParams.
     */
    public EpgEvent filter;

    public DetailPager(Activity act, DreamFragment host, String query, EpgEvent filter) {
        super(act, host, query);

        this.filter = filter;
    }

    @Override
    public RecyclerView.ItemDecoration createDecoration(RecyclerView view) {
        return new DividerItemDecoration2(view.getContext(), DividerItemDecoration2.VERTICAL);
    }

    @Override
    public int getCurrentItem() {
        // Reads the shared static field, not the inherited currentIndex.
        return DetailPager.selectedTab;
    }

    @Override
    public void setCurrentIndex(int position) {
        // The shared default tab is only changed while the listeners are notified
        int tmpTab = SearchPager.defaultTab;
        currentIndex = position;
        // Listeners read defaultTab while notified, so it must point at the new tab here and be
        // restored afterwards.
        SearchPager.defaultTab = currentIndex;

        EpgManager.getInstance(activity).notifyListeners("DETAIL_CLICKED", position);

        // Selecting the current tab again only sends DETAIL_CLICKED.
        if (DetailPager.selectedTab != position) {
            if (position == 0) {
                // A tab with zero results still reports 1 when some tab has results; for example
                // timerResultCount 0 and maxResultCount 5 gives currentResultCount 1, while 3
                // timers give 3.
                if (SearchPager.timerResultCount == 0 && maxResultCount > 0)
                    currentResultCount = 1;
                else
                    currentResultCount = SearchPager.timerResultCount;
                EpgManager.getInstance(activity).notifyListeners("SEARCH_COMPLETED", maxResultCount);
            } else if (position == 1) {
                if (SearchPager.epgResultCount == 0 && maxResultCount > 0)
                    currentResultCount = 1;
                else
                    currentResultCount = epgResultCount;
                EpgManager.getInstance(activity).notifyListeners("SEARCH_COMPLETED", maxResultCount);
            } else if (position == 2) {
                if (SearchPager.moviesResultCount == 0 && maxResultCount > 0)
                    currentResultCount = 1;
                else
                    currentResultCount = moviesResultCount;
                EpgManager.getInstance(activity).notifyListeners("SEARCH_COMPLETED", maxResultCount);
            }
        }

        // Updated only after the comparison above so the change check sees the previous tab.
        DetailPager.selectedTab = position;
        SearchPager.defaultTab = tmpTab;
    }

    @Override
    public String getEpgTitle() {
        return activity.getString(R.string.repeats);
    }

    @Override
    public EpgEvent getSearchParams() {
        return filter;
    }

    @Override
    public boolean shouldCacheAdapter() {
        // Adapters are cached, which is passed to the EPG adapter below.
        return true;
    }

    @Override
    public int getColumnCount() {
        // One column per tab: timer, EPG and movies.
        return 3;
    }

    @Override
    public RecyclerView.Adapter createAdapter(RecyclerView lv, int position) {
        RecyclerView.Adapter adapter = null;
        ((StatefulRecyclerView) lv).setSaveState(false);

        // Tabs are matched in this order; a position not matching any tab yields null.
        if (position == getEpgTab()) {
            EventItemCallback itemCallback = new EventItemCallback(this);
            boolean reverseOrder = EpgSearchAdapter.filterRecent;

            adapter = new EpgSearchAdapter(activity, R.layout.listitem_event_search, activity, host,
                    lv, query, getSearchParams(), true,
                    this.isHeaderVisible(), this.isSingleLine(), this.isClickable(), this.isFilterActive(),
                    "SearchEPG" + this.getSearchSuffix(), this, itemCallback, false, this, position, shouldCacheAdapter());
        } else if (position == getServicesTab()) {
            ServiceItemCallback serviceCallback = new ServiceItemCallback(this);

            adapter = new ServiceSearchAdapter(activity, R.layout.listitem_event_search, activity, host, lv, query, getSearchParams(),
                    true, this.isHeaderVisible(), this.isSingleLine(), this.isClickable(), this.isFilterActive(),
                    "Services" + this.getSearchSuffix(), serviceCallback, false, this, position);
        } else if (position == getTimerTab()) {
            String timerTitle = "SearchTimer" + this.getSearchSuffix();
            boolean filterActive = this.isFilterActive();
            getSearchParams();
            adapter = TimerPagerAdapter.createAdapter(lv, position, R.layout.listitem_event_search, false, activity, host, query, 0, timerTitle, filterActive, this, null);
        } else if (position == getMoviesTab()) {
            // Only this tab uses getItemLayoutId; the others pass the search list item layout
            // directly.
            adapter = MoviePagerAdapter.createAdapter(lv, position, getItemLayoutId(), false, activity, host, query, "SearchMovies" + this.getSearchSuffix(), true, this.isFilterActive(),
                    getSearchParams(), this);
        }

        return adapter;
    }

    @Override
    public boolean isFilterActive() {
        return true;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isSingleLine() {
        return true;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.listitem_movie_details;
    }

    @Override
    public String getSearchSuffix() {
        return "DetailPager";
    }

    @Override
    public int getTimerTab() {
        return 0;
    }

    @Override
    public int getEpgTab() {
        return 1;
    }

    @Override
    public int getServicesTab() {
        // -1 keeps the services tab out of the non-negative tab positions.
        return -1;
    }

    @Override
    public int getMoviesTab() {
        return 2;
    }

    @Override
    public int getTitleViewId() {
        return R.id.textViewSearchEmpty;
    }
}
