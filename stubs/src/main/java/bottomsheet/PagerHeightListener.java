// Stand-in for the vpbs library's page listener (not served by any registry here): when the
// ViewPager inside a ViewPagerBottomSheetBehavior sheet settles on a page, the sheet takes that
// page's scrolling view for its drags.
package bottomsheet;

import android.support.v4.view.ViewPager;
import android.view.View;

import vpbs.ViewPagerBottomSheetBehavior;

public class PagerHeightListener extends ViewPager.SimpleOnPageChangeListener {
    private final ViewPager viewPager;
    private final View bottomSheet;

    public PagerHeightListener(ViewPager viewPager, View bottomSheet) {
        this.viewPager = viewPager;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                ViewPagerBottomSheetBehavior.from(bottomSheet).invalidateScrollingChild();
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE)
            ViewPagerBottomSheetBehavior.from(bottomSheet).invalidateScrollingChild();
    }
}
