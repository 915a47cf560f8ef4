/*
 * Runnable that asks EpgManager to update the locations and then has the fragment's pager adapter
 * refresh its view, in that order.
 */
package app.movies.adapter;

import app.enigma.web.EpgManager;

public class ReloadRunnable implements Runnable {
	public final MoviesFragment owner;

	public ReloadRunnable(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void run() {
		EpgManager.getInstance(owner.getMainActivity()).updateLocations(false);
		MoviesFragment.getPagerAdapter(owner).refreshView(false, true);
	}
}
