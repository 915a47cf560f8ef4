/*
 * Backs a tabbed search screen with one RecyclerView page per result kind: EPG events, services,
 * timers and movies. Compact mode shows two pages and the full mode shows four. bindView reuses
 * adapters from a static per-position cache or builds them through createAdapter. EpgManager
 * property events carry each kind's result total, and propertyChange stores these in static
 * counters that feed the tab titles. checkPendingSearch counts those events so that, once a round
 * is complete, it can move away from an empty EPG tab. The constructor registers the pager as an
 * EpgManager listener.
 */
package app.searchrequest;

import app.util.Strings;
import android.app.Activity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.MagazineCallbacks;
import app.epg.list.SimplePagerAdapter;
import app.listeners2.TimerPagerAdapter;
import app.model2.EpgEvent;
import app.model2.Rating;
import app.movies.adapter.MoviePagerAdapter;
import app.ui.detail.DetailPager;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class SearchPager extends SimplePagerAdapter implements PropertyChangeListener {

    /**
     * The last tab the user chose; resolveDefaultTab returns it unless tabOverride is set.
     */
    public static int defaultTab = 1;
    /**
     * -1 means no override; any other value wins over defaultTab in resolveDefaultTab, and so also
     * in getCurrentItem.
     */
    public static int tabOverride = -1;
    /**
     * These result totals come from count events and are static, so every pager instance and every
     * tab title reads the same numbers.
     */
    public  static int timerResultCount;
    public  static int servicesResultCount;
    public  static int epgResultCount;

    public  static int moviesResultCount;
    public final String query;

    /**
     * When true, the next bindView drops every cached adapter, forces a rebuild and resets the
     * flag.
     */
    public static boolean clearRequested = false;
    public final DreamFragment host;

    /**
     * Adapters keyed by page position, shared by all instances that are not a DetailPager;
     * DetailPager uses its own adapterCache2.
     */
    public static final Map<Integer,RecyclerView.Adapter> adapterCache = new HashMap<>();

    @Override
    public void clearCache(Integer position) {
        super.clearCache(position);

        // A null position empties the whole chosen cache; otherwise only that page's entry is
        // removed.
        Map<Integer,RecyclerView.Adapter> cache = (this instanceof DetailPager) ? DetailPager.adapterCache2 : adapterCache;

        if (position != null) {
            cache.remove(position);
        } else {
            cache.clear();
        }
    }

    public SearchPager(Activity activity, DreamFragment host, String query) {
        // The starting tab comes from resolveDefaultTab, so a set tabOverride beats the remembered
        // tab.
        super(activity, host, resolveDefaultTab());
        this.host = host;
        isCompact = EpgManager.getInstance(this.activity).isFlagK();
        this.query = query;

        // isCompact must be assigned before this point because getColumnCount reads it: compact
        // gives 2 pages, otherwise 4. The adapter is notified only when the count actually
        // changed.
        final int newPageCount = getColumnCount();

        if(newPageCount != pageCount) {
            pageCount = newPageCount;
            notifyDataSetChanged();
        }

        // Once registered, propertyChange receives every event EpgManager broadcasts to its
        // listeners.
        EpgManager.getInstance(activity).addListener(this);
    }

    public static int resolveDefaultTab() {
        return tabOverride != -1 ? tabOverride : defaultTab;
    }

    /**
     * The number of count events received since the last completed round; checkPendingSearch
     * compares it with 3 or 4 and then resets it to 0.
     */
    public int eventCount = 0;

    public final boolean isCompact;

    /**
     * maxResultCount is the largest total seen across all kinds. currentResultCount is the total
     * for the tab in view, raised to 1 when it is 0 but another kind found results.
     */
    public int maxResultCount = 0;
    public int currentResultCount = 0;

    public boolean isFilterActive() {
        return false;
    }

    @Override
    public void bindView(final View view, boolean refresh, int position, boolean showHeader) {
        final RecyclerView list = (RecyclerView) view;
        RecyclerView.Adapter adapter = list.getAdapter();

        // A DetailPager always clears its cache and forces a refresh, so its branch below always
        // creates a new adapter; other pagers do this only after clearRequested is set.
        if(clearRequested || this instanceof DetailPager) {
            clearCache(null);
            refresh = true;
            clearRequested = false;
        }

        if(this instanceof DetailPager) {
            if (adapter == null && DetailPager.adapterCache2.containsKey(position) && !refresh) {
                adapter = DetailPager.adapterCache2.get(position);

                TextView textViewNoItems = titleViews.get(position);
            }
            if (adapter == null || refresh) {
                adapter = createAdapter(list, position);
                DetailPager.adapterCache2.put(position,adapter);
            } else {
                ((StatefulRecyclerView) list).saveState();
                ((MagazineCallbacks) adapter).closeCursor();
                ((MagazineCallbacks) adapter).setHeaderVisible(showHeader);
            }
        }
        else {
            // The cached adapter is reused only when the view has no adapter attached and no
            // refresh is requested; in that case the page's empty-message title view is hidden.
            if (adapter == null && adapterCache.containsKey(position) && !refresh) {
                adapter = adapterCache.get(position);

                if (titleViews.get(position) != null) {
                    titleViews.get(position).setVisibility(View.GONE);
                }
            }
            // A fresh adapter replaces the cache entry. A reused one keeps its entry and only has
            // the list state saved and its header visibility updated.
            if (adapter == null || refresh) {
                adapter = createAdapter(list, position);
                adapterCache.put(position,adapter);
            } else {
                ((StatefulRecyclerView) list).saveState();
                ((MagazineCallbacks) adapter).setHeaderVisible(showHeader);
            }
        }

        ((MagazineCallbacks) adapter).showMessage(query);

        // Registers the adapter as this position's page with the base adapter.
        putPage(((MagazineCallbacks) adapter), position);

        // A new layout manager is set on every bind.
        list.setLayoutManager(new StatefulLayoutManager(activity));
        list.setAdapter(adapter);
        list.setHasFixedSize(false);
        list.setItemAnimator(null);

        showActionPanel(view, pager);

        // bindView can run repeatedly on the same list, so the divider is added only when the list
        // has no decoration yet.
        if(list.getItemDecorationCount() == 0) {
            list.addItemDecoration(createDecoration(list));
        }
    }

    public RecyclerView.ItemDecoration createDecoration(RecyclerView list) {
        return new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL);
    }

    /**
     * Picks the adapter by comparing position with the tab getters in the order EPG, services,
     * timer, movies. In compact mode services and timer both map to 0, so position 0 yields the
     * services adapter. Any unmatched position returns null.
     */
    public RecyclerView.Adapter createAdapter(RecyclerView list, int position) {
        if(position == getEpgTab()) {
            // The name passed in is the kind prefix plus getSearchSuffix, e.g.
            // SearchEPGSearchPager for this class.
            return new EpgSearchAdapter(activity, R.layout.listitem_event_search, activity, host, list, query,
                    getSearchParams(), true, isHeaderVisible(), isSingleLine(), isClickable(), isFilterActive(), "SearchEPG" + getSearchSuffix(), this, new EventItemCallback(this), false, this, position, shouldCacheAdapter());
        } else if(position == getServicesTab()) {
            return new ServiceSearchAdapter(activity, R.layout.listitem_event_search, activity, host, list, query,
                    getSearchParams(), true, isHeaderVisible(), isSingleLine(), isClickable(), isFilterActive(), "Services" + getSearchSuffix(), new ServiceItemCallback(this), false, this, position);
        } else if(position == getTimerTab()) {
            getSearchParams();
            return TimerPagerAdapter.createAdapter(list, position, R.layout.listitem_event_search, false, activity, host, query, 0, "SearchTimer" + getSearchSuffix(), isFilterActive(), this, null);
        } else if(position == getMoviesTab()) {
            return MoviePagerAdapter.createAdapter(list, position, getItemLayoutId() , false, activity, host, query, "SearchMovies" + getSearchSuffix(), true, isFilterActive(), getSearchParams(), this);
        }
        return null;
    }

    public boolean shouldCacheAdapter() {
        return true;
    }

    @Override
    public int getContentViewId() {
        return R.id.ListViewSearch;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_view;
    }

    @Override
    public int getTitleViewId() {
        return R.id.textViewSearchEmpty;
    }

    @Override
    public boolean shouldCreateAll() {
        return false;
    }

    public boolean isSingleLine() {
        return false;
    }

    public boolean isClickable() {
        return false;
    }

    public String getSearchSuffix() {
        return "SearchPager";
    }

    public int getItemLayoutId() {
        return R.layout.listitem_movie_search;
    }

    public EpgEvent getSearchParams() {
        return null;
    }

    public boolean isHeaderVisible() {
        return true;
    }

    public int getMoviesTab() {
        return 2;
    }

    public int getTimerTab() {
        return 0;
    }

    /**
     * In compact mode this shares position 0 with the timer tab; createAdapter checks services
     * before timer.
     */
    public int getServicesTab() {
        return isCompact ? 0 : 3;
    }

    /**
     * Returns 1 in both modes.
     */
    public int getEpgTab() {
        return isCompact ? 1 : 1;
    }

    /**
     * The shown tab follows resolveDefaultTab rather than the pager's own index field.
     */
    @Override
    public int getCurrentItem() {
        return resolveDefaultTab();
    }

    /**
     * Stores the tab both as this pager's index and as the static defaultTab, then broadcasts
     * DETAIL_CLICKED with it.
     */
    @Override
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        SearchPager.defaultTab = currentIndex;
        EpgManager.getInstance(activity).notifyListeners("DETAIL_CLICKED", currentIndex);

        // defaultTab was just set to currentIndex, so this branch runs only when tabOverride holds
        // a different tab. The chosen kind's total then becomes currentResultCount, and
        // SEARCH_COMPLETED is sent with maxResultCount. For example, a timer total of 0 with a max
        // of 7 gives a currentResultCount of 1.
        if(getCurrentItem() != currentIndex) {
            if (currentIndex == 0) {
                currentResultCount = timerResultCount;

                if(currentResultCount == 0 && maxResultCount > 0) {
                    currentResultCount = 1;
                }

                EpgManager.getInstance(activity).notifyListeners("SEARCH_COMPLETED", maxResultCount);
            } else if (currentIndex == 1) {
                currentResultCount = epgResultCount;

                if(currentResultCount == 0 && maxResultCount > 0) {
                    currentResultCount = 1;
                }

                EpgManager.getInstance(activity).notifyListeners("SEARCH_COMPLETED", maxResultCount);
            } else if (currentIndex == 2) {
                currentResultCount = moviesResultCount;

                if(currentResultCount == 0 && maxResultCount > 0) {
                    currentResultCount = 1;
                }

                EpgManager.getInstance(activity).notifyListeners("SEARCH_COMPLETED", maxResultCount);
            }
        }
    }

    public int getColumnCount() {
        return isCompact ? 2 : 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each title reads as name, separator, then the count in parentheses. The separator is a
        // line break unless a filter is active, in which case it is a space.
        String separator = isFilterActive() ? " " : "\n";

        // The EPG tab is titled in both modes, but the other kinds only outside compact mode; any
        // unmatched position gets an empty title.
        if (position == getEpgTab()) {
            return Strings.appendCount(new StringBuilder().append(getEpgTitle()).append(separator).append("("), SearchPager.epgResultCount, ")");
        } else if (position == getServicesTab() && !isCompact) {
            return Strings.appendCount(new StringBuilder().append(activity.getString(R.string.tab_services)).append(separator).append("("), servicesResultCount, ")");
        } else if (position == getTimerTab() && !isCompact) {
            return Strings.appendCount(new StringBuilder().append(activity.getString(R.string.tab_timer)).append(separator).append("("), timerResultCount, ")");
        } else if (position == getMoviesTab() && !isCompact) {
            return Strings.appendCount(new StringBuilder().append(activity.getString(R.string.tab_movies)).append(separator).append("("), moviesResultCount, ")");
        }

        return "";
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onRefresh() {
        // Repeats the constructor's page-count sync so pageCount matches getColumnCount.
        final int newPageCount = getColumnCount();

        if(newPageCount != pageCount) {
            pageCount = newPageCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Acts once all count events of a round have arrived. With a filter active the round is 3
     * events, and the method then announces SEARCH_COMPLETED. Without a filter the round is 4
     * events, and the method may then change tabs.
     */
    public void checkPendingSearch() {
        if(eventCount == 3 && isFilterActive()) {
            if(currentResultCount == 0 && maxResultCount > 0) {
                currentResultCount = 1;
            }

            EpgManager.getInstance(activity).notifyListeners("SEARCH_COMPLETED", maxResultCount);

            eventCount = 0;
        } else if(eventCount == 4 && !isFilterActive()) {
            eventCount = 0;

            // Moves off an empty EPG tab to the first kind with results, checking movies, timers
            // and services in that order. For example, EPG 0, movies 0 and timers 2 switches to
            // tab 0.
            if (epgResultCount == 0) {
                if (moviesResultCount > 0) {
                    pager.setCurrentItem(2);
                } else if (timerResultCount > 0) {
                    pager.setCurrentItem(0);
                } else if (servicesResultCount > 0) {
                    pager.setCurrentItem(3);
                }
            }
        }
    }

    public String getEpgTitle() {
        return activity.getString(R.string.tab_epg);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events are ignored while the host is missing or is not the current fragment, so counts
        // for a hidden search are not recorded.
        if(host != null && host.isCurrentFragment()) {
            // Each count branch stores its total, asks the host to refresh, counts the event,
            // raises maxResultCount if needed, and updates currentResultCount when that kind's tab
            // is the one shown.
            if ("TIMER_COUNT_SEARCH".equals(evt.getPropertyName())) {
                timerResultCount = (int) evt.getNewValue();
                host.refreshOnUiThread();
                eventCount++;

                if (timerResultCount > maxResultCount) {
                    maxResultCount = timerResultCount;
                }

                if (getCurrentItem() == 0) {
                    currentResultCount = timerResultCount;
                }

                Strings.newBuilder("Updating searchResultCount TIMER ").append(eventCount).append("/").append(maxResultCount).append("/").append(currentResultCount).toString();

                checkPendingSearch();
            } else if ("EPG_SEARCH_COUNT".equals(evt.getPropertyName())) {
                epgResultCount = (int) evt.getNewValue();
                host.refreshOnUiThread();
                eventCount++;

                if (epgResultCount > maxResultCount) {
                    maxResultCount = epgResultCount;
                }

                if (getCurrentItem() == 1) {
                    currentResultCount = epgResultCount;
                }

                Strings.newBuilder("Updating searchResultCount EPG ").append(eventCount).append("/").append(maxResultCount).append("/").append(currentResultCount).toString();

                checkPendingSearch();
            } else if ("CLEAR_LIST_CACHE".equals(evt.getPropertyName())) {
                if(this instanceof DetailPager)  {
                    clearCache(null);
                } else  {
                    // Only values starting with Search clear a single page. The text after the
                    // first underscore is parsed as the position, so a value ending in _2 removes
                    // page 2. A non-numeric tail makes Integer.valueOf throw.
                    if(evt.getNewValue() != null && ((String) evt.getNewValue()).startsWith("Search")) {
                        clearCache(Integer.valueOf(((String) evt.getNewValue()).substring(((String) evt.getNewValue()).indexOf("_") + 1)));
                    }
                }
            } else if ("MOVIE_SEARCH_COUNT".equals(evt.getPropertyName())) {
                // The movie total arrives as a Rating whose stars field holds the count.
                moviesResultCount = ((Rating)evt.getNewValue()).stars;
                host.refreshOnUiThread();
                eventCount++;

                if (moviesResultCount > maxResultCount) {
                    maxResultCount = moviesResultCount;
                }

                if (getCurrentItem() == 2) {
                    currentResultCount = moviesResultCount;
                }

                Strings.newBuilder("Updating searchResultCount MOVIES ").append(eventCount).append("/").append(maxResultCount).append("/").append(currentResultCount).toString();

                checkPendingSearch();
            } else if ("SERVICES_SEARCH_COUNT".equals(evt.getPropertyName())) {
                // The services count updates only its total and the event tally, not
                // maxResultCount or currentResultCount.
                servicesResultCount = (int) evt.getNewValue();
                host.refreshOnUiThread();
                eventCount++;
            checkPendingSearch();
        } else if ("FILTER_SEARCH_CHANGED".equals(evt.getPropertyName())) {
            // refreshPages runs through a RefreshRunnable posted to the UI thread.
            activity.runOnUiThread(new RefreshRunnable(this));
        } else if ("TIMER_DATA_AVAILABLE".equals(evt.getPropertyName()) ||
                "TIMER_REMOVED".equals(evt.getPropertyName()) ||
                "TIMER_STATE_CHANGED".equals(evt.getPropertyName()) ||
                "TIMER_CONTENT_CHANGED".equals(evt.getPropertyName()) ||
                ("MOVIE_DELETED".equals(evt.getPropertyName()) && activity != null)) {
                    // Timer changes and deleted movies post a NotifyRunnable to the UI thread; the
                    // activity null check applies only to MOVIE_DELETED.
                    activity.runOnUiThread(new NotifyRunnable(this));
                }
        }
    }
}
