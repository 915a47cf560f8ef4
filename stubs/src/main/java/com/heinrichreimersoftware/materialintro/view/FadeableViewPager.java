// Stand-in for material-intro's FadeableViewPager (not served by any registry here): a ViewPager
// whose swipes to the next page (left) or the previous page (right) can be switched off.
package com.heinrichreimersoftware.materialintro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;

/**
 * Unlike the library, this stub has no extra page that fades the intro out past the last slide; it
 * imitates only the blocking of swipes.
 */
public class FadeableViewPager extends ViewPager {
    private boolean swipeLeftEnabled = true, swipeRightEnabled = true;
    private float downX;

    public FadeableViewPager(Context context) {
        super(context);
    }

    public FadeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLeftEnabled(boolean enabled) {
        swipeLeftEnabled = enabled;
    }

    public void setSwipeRightEnabled(boolean enabled) {
        swipeRightEnabled = enabled;
    }

    private boolean allowed(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        int action = ev.getActionMasked();
        if (swipeLeftEnabled && swipeRightEnabled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            return true;
        if (!swipeLeftEnabled && !swipeRightEnabled)
            return false;
        float dx = ev.getX() - downX;
        return dx < 0 ? swipeLeftEnabled : dx > 0 ? swipeRightEnabled : true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onTouchEvent(ev);
    }
}
