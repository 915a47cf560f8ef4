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
	 * Re-evaluates the pull-to-refresh state for the current list.
	 */
	@Override
	public void run() {
		// Does nothing when no page has been created yet.
		if (pagerAdapter.currentPage() != null) {
			TimerPagerAdapter.getFragment(pagerAdapter).updateRefreshState(pagerAdapter.currentPage().getListView());
			pagerAdapter.refreshView(false, true);

			// Listeners are notified only after the refresh state is set and the view refreshed.
			EpgManager.getInstance(pagerAdapter.activity).notifyListeners("REFRESH_FINISHED", EpgSingleFragment.class.toString());
		}
	}
}
