/*
 * Runnable that the pager adapter posts to the UI thread after an auto timer is removed. It
 * scrolls the auto timer page.
 */
package app.listeners2;

/**
 * Runnable for reloading the auto timer page.
 * 
 * 
 */
public class AutoTimerNotifyTask implements Runnable {

	public final TimerPagerAdapter pagerAdapter;

	public AutoTimerNotifyTask(TimerPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	/**
	 * Reloads the auto timer page.
	 * 
	 */
	@Override
	public void run() {
		// The page is looked up first and null-checked, because it is only present once it has
		// been bound.
		if (pagerAdapter.pageAt(TimerPagerAdapter.getTabIndex(TimerPagerAdapter.TimerTab.TIMER_AUTOTIMER)) != null) {
			pagerAdapter.pageAt(TimerPagerAdapter.getTabIndex(TimerPagerAdapter.TimerTab.TIMER_AUTOTIMER)).scrollToPosition(TimerPagerAdapter.getTabIndex(TimerPagerAdapter.TimerTab.TIMER_AUTOTIMER));
		}
	}
}
