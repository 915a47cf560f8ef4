package nowplaying;

import android.widget.AbsListView;

/**
 * Simple implementation of a scroll listener that does nothing.
 */
public class EmptyScrollListener implements AbsListView.OnScrollListener {

    /**
     * The owner is not stored, and both callbacks ignore every scroll event.
     */
    public EmptyScrollListener(NowPlayingFragment owner) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ignore scroll state
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // no implementation
    }
}
