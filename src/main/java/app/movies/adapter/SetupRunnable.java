/*
 * Runnable that reloads the locations and rebuilds the movies pager. It closes the tree and
 * refreshes the old adapter, then replaces the location loader and the pager adapter with new
 * instances and restores the shared current page on them.
 */
package app.movies.adapter;

import app.adapter.LocationLoader;
import app.enigma.web.EpgManager;

public class SetupRunnable implements Runnable {
	public final MoviesFragment owner;

	public SetupRunnable(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void run() {
		EpgManager.getInstance(owner.getMainActivity()).updateLocations(false);
		MoviesFragment.closeTreeFor(owner);
		MoviesFragment.getPagerAdapter(owner).refreshView(false, true);
		MoviesFragment.setLocationTree(owner, new LocationLoader(owner.getMainActivity(), false));
		MoviesFragment.setPagerAdapter(owner, new MoviePagerAdapter(owner.getMainActivity(), owner));
		// The new adapter is given the page before it is attached; the pager, page indicator and
		// titles are updated afterwards, all from the static currentPage.
		MoviesFragment.getPagerAdapter(owner).setCurrentItem(MoviesFragment.currentPage, false);
		MoviesFragment.getPager(owner).setAdapter(MoviesFragment.getPagerAdapter(owner));
		MoviesFragment.getPager(owner).setCurrentItem(MoviesFragment.currentPage);
		owner.pageIndicator.setViewPager(MoviesFragment.getPager(owner));

		owner.updateTitles();
		owner.refreshOnUiThread();
	}
}
