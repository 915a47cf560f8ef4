/*
 * Carries the vertical scroll position across swipes between overview pages. On selection it reads
 * the first visible row of the previous page's list and scrolls the newly selected page to the
 * same row, then moves the adapter to the new position. When a row is remembered, it asks the
 * fragment to update its refresh state for the current page view. Only onPageSelected does any
 * work, and page views are looked up by using their position as view id.
 */
package app.epg.pager;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        public final EpgNowFragment fragment;
        public PageChangeListener(EpgNowFragment fragment)
        {
            this.fragment = fragment;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Read before the adapter is moved to the new position below, so this looks up the
            // view of the page being left.
            View view = EpgNowFragment.getPagerAdapter(fragment).viewAt(EpgNowPagerAdapter.pageIndex);
            // Page 0 takes no part on either side: swiping from 0 to 1, or from 2 to 0, copies no
            // position.
            if (view != null && position > 0 && EpgNowPagerAdapter.pageIndex > 0) {

                // The casts assume each page is a RecyclerView with a StatefulLayoutManager; any
                // exception is logged and swallowed, and the selection is still applied below.
                try {

                    if (((RecyclerView) view).getLayoutManager() != null) {

                        int idx = ((StatefulLayoutManager) ((RecyclerView) view).getLayoutManager()).findFirstVisibleItemPosition();

                        if (idx >= 0) {

                            // Stored statically, so it persists across swipes and fragment
                            // instances.
                            EpgNowFragment.selectedIndex = idx;

                            String message = "onPageSelected: " + position + " (before " + EpgNowPagerAdapter.pageIndex + ") Position: " + idx;

                            // Carry the scroll position of the previous page over to the newly selected page
                            if (((RecyclerView) EpgNowFragment.getPagerAdapter(fragment).pager.findViewById(position)).getLayoutManager() != null) {
                                ((RecyclerView) EpgNowFragment.getPagerAdapter(fragment).pager.findViewById(position)).getLayoutManager().scrollToPosition(idx);
                                ((StatefulLayoutManager) ((RecyclerView) EpgNowFragment.getPagerAdapter(fragment).pager.findViewById(position)).getLayoutManager()).setPendingScroll(idx, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    EpgManager.logError("Exception in onPageSelected", e);
                }
            }

            // Reached on every selection, whether or not the scroll position was copied.
            EpgNowFragment.getPagerAdapter(fragment).setCurrentItem(position, true);

            int selItem = EpgNowFragment.selectedIndex;

            // selectedIndex may come from an earlier swipe, since it is only overwritten when a
            // row is found.
            if (position > 0 && selItem >= 0) {

                if (EpgNowFragment.getPagerAdapter(fragment).currentPageView() != null) {

                    fragment.updateRefreshState(EpgNowFragment.getPagerAdapter(fragment).currentPageView());
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
