/*
 * Runnable that scrolls the given scroll view fully to its bottom when run, after a toggle posts
 * it.
 */
package app.wizard;

import android.widget.ScrollView;

public class ScrollToBottom implements Runnable {

	public final ScrollView scrollView;

	public ScrollToBottom(ScrollAfterToggleListener scrollAfterToggleListener, ScrollView sv) {
		this.scrollView = sv;
	}

	@Override
	public void run() {
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
