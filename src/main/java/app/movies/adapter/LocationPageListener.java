/*
 * Pager listener that acts only on page selection: it stores the new index in the shared static
 * MoviesFragment.currentPage, refreshes the titles and passes the index to the adapter, while
 * scroll events are ignored.
 */
package app.movies.adapter;

import android.support.v4.view.ViewPager;

public class LocationPageListener implements ViewPager.OnPageChangeListener {
	public final MoviesFragment owner;

	public LocationPageListener(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void onPageScrollStateChanged(int pageIndex) {
	}

	@Override
	public void onPageScrolled(int pageIndex, float x, int y) {
	}

	@Override
	public void onPageSelected(int pageIndex) {
		MoviesFragment.currentPage = pageIndex;
		owner.updateTitles();
		// Passes true as the second argument, whereas the tree and location click handlers pass
		// false.
		MoviesFragment.getPagerAdapter(owner).setCurrentItem(pageIndex, true);
	}
}
