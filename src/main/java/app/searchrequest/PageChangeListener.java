/*
 * Keeps a SearchRequestFragment's pager adapter in step with the ViewPager: when a page is
 * selected, the adapter's current item is set to it with smooth scrolling, and the other callbacks
 * do nothing.
 */
package app.searchrequest;

import android.support.v4.view.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final SearchRequestFragment fragment;

    public PageChangeListener(SearchRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int pos) {

        SearchRequestFragment.getAdapter(fragment).setCurrentItem(pos, true);
    }


    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
