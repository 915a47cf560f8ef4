/*
 * Click handler that looks up a stored path in the fragment's location tree, repeats the lookup a
 * set number of times, and then switches the pager to the page of the resulting entry. If no entry
 * is found, it rebuilds the tree instead.
 */
package app.movies.adapter;

import android.view.View;

import app.adapter.LocationLoader;
import app.model2.FileEntry;

public class LocationClickListener implements View.OnClickListener {
	public final MoviesFragment owner;
	public final String path;
	public final int candidateLevel;
	public final int startPosition;

	public LocationClickListener(MoviesFragment moviesFragment, String path, int candidateLevel, int startPosition) {
		this.owner = moviesFragment;
		this.path = path;
		this.candidateLevel = candidateLevel;
		this.startPosition = startPosition;
	}

	@Override
	public void onClick(View v) {
		LocationLoader locationTree = MoviesFragment.getLocationTree(owner);
		FileEntry candidate = locationTree.findLocationIn(path, null, locationTree.locationTree);
		// Each pass looks up the previous result's path again; it runs candidateLevel -
		// startPosition - 2 times, e.g. 5 - 1 - 2 = 2 passes, and none at all when that is zero or
		// negative.
		for (int i = candidateLevel - startPosition - 2; i > 0; i--) {
			if (candidate != null) {
				locationTree = MoviesFragment.getLocationTree(owner);
				candidate = locationTree.findLocationIn(candidate.path, null, locationTree.locationTree);
			}
		}
		if (candidate != null) {
			// The two leading pages come before the location pages, so an entry at depth d lands
			// on page d + 2; the pager and its adapter are given the same index.
			MoviesFragment.currentPage = candidate.depth + 2;
			MoviesFragment.getPager(owner).setCurrentItem(MoviesFragment.currentPage);
			MoviesFragment.getPagerAdapter(owner).setCurrentItem(MoviesFragment.currentPage, false);
		} else {
			MoviesFragment.buildTree(owner);
		}
	}
}
