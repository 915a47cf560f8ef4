/*
 * Runnable that scrolls the given horizontal scroll view fully to the right; only the scroll view
 * is stored, not the fragment.
 */
package app.movies.adapter;

import android.view.View;
import android.widget.HorizontalScrollView;

public class ScrollRightRunnable implements Runnable {
	public final HorizontalScrollView scrollView;

	public ScrollRightRunnable(MoviesFragment moviesFragment, HorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.fullScroll(View.FOCUS_RIGHT);
	}
}
