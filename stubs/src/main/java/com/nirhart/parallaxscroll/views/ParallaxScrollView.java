// Stand-in for ParallaxScroll's ParallaxScrollView (not served by any registry here): a ScrollView
// whose first content view (the header) moves at a fraction of the scroll.
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ParallaxScrollView extends ScrollView {
    /** Part of the scroll that the header lags behind. */
    private static final float PARALLAX_FACTOR = 0.5f;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    /**
     * The library reads parallax attributes from attrs, such as the factor and how many views to
     * move; this stub ignores them and moves only the first view.
     */
    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            View header = ((ViewGroup) getChildAt(0)).getChildAt(0);
            header.setTranslationY(Math.min(t, header.getHeight()) * PARALLAX_FACTOR);
        }
    }
}
