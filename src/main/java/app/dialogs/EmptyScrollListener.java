/*
 * Scroll listener for AutoTimerPreviewDialog whose callbacks do nothing; the constructor argument
 * is not kept.
 */
package app.dialogs;

import android.widget.AbsListView;

public class EmptyScrollListener implements AbsListView.OnScrollListener{

    public EmptyScrollListener(AutoTimerPreviewDialog manager){
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
