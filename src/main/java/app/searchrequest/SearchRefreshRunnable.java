/*
 * Reloads the current search page on the UI thread; the pager posts it when timer data becomes
 * available. It saves the page's scroll position first so the reload can restore it, refreshes
 * through the pager and then broadcasts REFRESH_FINISHED. With no fragment or no current page it
 * does nothing.
 */
package app.searchrequest;

import android.widget.ListView;

import app.enigma.web.EpgManager;
import app.epg.single.EpgSingleFragment;

/**
 * Runnable to refresh search results
 */
public class SearchRefreshRunnable implements Runnable {
	/**
	 * Adapter
	 */
	public final SearchRequestPagerAdapter pager;

	/**
	 * Constructor
	 */
	public SearchRefreshRunnable(SearchRequestPagerAdapter owner){
		this.pager = owner;
	}

	@Override
	public void run() {
		if ((SearchRequestPagerAdapter.getListener(pager) != null) &&
				(pager.currentPage() != null)) {
			SearchRequestPagerAdapter.getListener(pager).saveScrollPosition(
					(ListView)pager.currentPage().getListView(), pager.currentPage().getCurrentDateText());

			pager.refreshView(false, true);
			EpgManager.getInstance(pager.activity).notifyListeners("REFRESH_FINISHED", (Object) EpgSingleFragment.class.toString());
		}
	}
}
