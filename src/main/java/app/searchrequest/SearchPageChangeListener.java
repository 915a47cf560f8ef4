/*
 * Passes each tab the user selects in the search pager on to the search fragment's pager adapter,
 * with true as the second argument; drags and scroll-state changes need no action.
 */
package app.searchrequest;

import android.support.v4.view.ViewPager;

/**
 * Forwards the page selected in the search tabs to the pager adapter; scroll callbacks are ignored.
 */
public class SearchPageChangeListener implements ViewPager.OnPageChangeListener {

    public final SearchFragment fragment;

    public SearchPageChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager reports the newly selected tab's index, so it is handed to the adapter
        // unchanged.
        fragment.pagerAdapter.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
