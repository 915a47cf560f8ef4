package app.listeners2;

/**
 * Runnable for refreshing the timer view.
 * 
 * 
 */
public class ReloadTask implements Runnable {

	public final TimerPagerAdapter pagerAdapter;

	public ReloadTask(TimerPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	/**
	 * Refreshes the view.
	 * 
	 */
	@Override
	public void run() {
		// Runs on the UI thread after a receiver profile switch has cleared the adapter cache.
		pagerAdapter.refreshView(true, true);
	}
}
