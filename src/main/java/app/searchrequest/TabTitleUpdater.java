/*
 * Relabels every search tab with its title and result count, taken from static counters on
 * SearchPager; SearchFragment posts it to the UI thread.
 */
package app.searchrequest;

import android.support.design.widget.TabLayout;

import de.zenrotec.dreamepg.free.R;

/**
 * Updates tab headings.
 */
public class TabTitleUpdater implements Runnable {

    public final SearchFragment fragment;

    public TabTitleUpdater(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Update labels:
        for (int i = 0; i < SearchFragment.getTabLayout(fragment).getTabCount(); i++) {
            TabLayout.Tab tabItem = SearchFragment.getTabLayout(fragment).getTabAt(i);
            SearchPager pagerAdapter = SearchFragment.getPagerAdapter(fragment);
            // Title and count go on two lines, or are joined by a space while a filter is active;
            // title T with count 12 becomes T, a line break and "(12)", or "T (12)".
            String newLine = "\n";
            if (pagerAdapter.isFilterActive()) {
                newLine = " ";
            }
            String label = "";
            // The EPG tab is labelled even in compact mode; the services, timer and movie tabs are
            // labelled only when not compact, and any tab that matches none of these gets an empty
            // label.
            if (i == pagerAdapter.getEpgTab()) {
                label = pagerAdapter.getEpgTitle() + newLine + "(" + SearchPager.epgResultCount + ")";

            } else if (i == pagerAdapter.getServicesTab()
                    && ! pagerAdapter.isCompact) {
                String title = pagerAdapter.activity.getString(R.string.tab_services);
                label = title + newLine + "(" + SearchPager.servicesResultCount + ")";

            } else if (i == pagerAdapter.getTimerTab()
                    && ! pagerAdapter.isCompact) {
                String title = pagerAdapter.activity.getString(R.string.tab_timer);
                label = title + newLine + "(" + SearchPager.timerResultCount + ")";

            } else if (i == pagerAdapter.getMoviesTab()
                    && ! pagerAdapter.isCompact) {
                String title = pagerAdapter.activity.getString(R.string.tab_movies);
                label = title + newLine + "(" + SearchPager.moviesResultCount + ")";

            }
            tabItem.setText(label);
        }
    }
}
