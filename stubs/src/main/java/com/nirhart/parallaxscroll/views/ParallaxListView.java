// Stand-in for ParallaxScroll's ParallaxListView (not served by any registry here): a ListView
// whose header added with addParallaxedHeaderView moves at a fraction of the scroll. A scroll
// listener set on it is still called.
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxListView extends ListView {
    /** Part of the scroll that the header lags behind. */
    private static final float PARALLAX_FACTOR = 0.5f;
    private View parallaxedHeader;
    private OnScrollListener scrollListener;

    public ParallaxListView(Context context) {
        super(context);
        init();
    }

    /**
     * The library reads its parallax attributes, such as the factor, from attrs; this stub ignores
     * them and always uses the fixed factor.
     */
    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (parallaxedHeader != null && firstVisibleItem == 0 && parallaxedHeader.getParent() == ParallaxListView.this)
                    parallaxedHeader.setTranslationY(-parallaxedHeader.getTop() * PARALLAX_FACTOR);
                if (scrollListener != null)
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void addParallaxedHeaderView(View view) {
        addHeaderView(view);
        parallaxedHeader = view;
    }
}
