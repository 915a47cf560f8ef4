/*
 * Relays only page selections from the ViewPager to the fragment's pagerAdapter, passing true to
 * setCurrentItem. Scroll and scroll-state callbacks do nothing.
 */
package app.listeners2;

import android.support.v4.view.ViewPager;

/**
 * Forwards the page selected in the timer tabs to the pager adapter; scroll callbacks are ignored.
 */
public class TimerPageChangeListener implements ViewPager.OnPageChangeListener {

    public final TimerFragment fragment;

    public TimerPageChangeListener(TimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The fragment's pagerAdapter must be set before the first selection, or this call throws.
        fragment.pagerAdapter.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
