/*
 * Scroll listener with empty callbacks, so attaching it leaves list scrolling unchanged, and its
 * constructor ignores the dialog argument.
 */
package app.dialogs;

import android.widget.AbsListView;

public
class ScrollListener implements AbsListView.OnScrollListener {

	public ScrollListener(final SearchPreviewDialog dialog) {
	}


	@Override
	public
	void onScroll(
		final AbsListView absListView,
		final int firstVisibleItem,
		final int visibleItemCount,
		final int totalItemCount)
	{
	}


	@Override
	public
	void onScrollStateChanged(
		final AbsListView absListView,
		final int scrollState)
	{
	}

}
