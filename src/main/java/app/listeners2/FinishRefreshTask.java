package app.listeners2;

import app.epg.single.EpgSingleFragment;
import app.enigma.web.EpgManager;

/**
 * Runnable for setting adapter on timer page.
 * 
 * 
 */
public class FinishRefreshTask implements Runnable {

	public final TimerPagerAdapter pagerAdapter;

	public FinishRefreshTask(TimerPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	/**
	 * Sets the adapter.
	 * 
	 */
	@Override
	public void run() {
		// Does nothing when no page has been created yet.
		if (pagerAdapter.currentPage() != null) {
			TimerPagerAdapter.getFragment(pagerAdapter).bindListAdapter(pagerAdapter.currentPage().getListView(), pagerAdapter.currentPage().getListAdapter());
			pagerAdapter.refreshView(false, true);

			// Listeners are notified only after the list adapter is bound and the view refreshed.
			EpgManager.getInstance(pagerAdapter.activity).notifyListeners("REFRESH_FINISHED", EpgSingleFragment.class.toString());
		}
	}
}
