/*
 * Runnable that fills the size and file-count text views and the breadcrumb for the page held in
 * MoviesFragment.currentPage. Page 0 shows trash totals, page 1 shows all totals, page 2 shows the
 * default location, and any higher page shows the tree location at index page - 2. The figures
 * come from the fragment's page adapter only when it is a MoviePagerAdapter, but the breadcrumb is
 * set either way.
 */
package app.movies.adapter;

import android.widget.TextView;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class LocationSizeUpdater implements Runnable {
	public final MoviesFragment owner;

	public LocationSizeUpdater(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void run() {
		// Any exception, such as a missing view or a failed lookup, is swallowed, so the labels
		// simply keep their previous text.
		try {
			TextView size = (TextView) MoviesFragment.getRootView(owner).findViewById(R.id.textview_size);
			TextView files = (TextView) MoviesFragment.getRootView(owner).findViewById(R.id.textview_files);

			MoviePagerAdapter pageAdapter = null;
			// Without a MoviePagerAdapter the size and file views are left untouched for every
			// page.
			if (owner.page != null && owner.page instanceof MoviePagerAdapter)
				pageAdapter = (MoviePagerAdapter) owner.page;

			if (MoviesFragment.currentPage == 0) {
				if (pageAdapter != null) {
					// A null count blanks the size field instead of showing a figure.
					size.setText(pageAdapter.trashCount != null ? pageAdapter.trashCount.getGigabytes() + " GB" : "");
					files.setText(pageAdapter.trashLabel(MoviesFragment.getFileLabel(owner), MoviesFragment.getFilesLabel(owner)));
				}
				owner.updateBreadcrumb(owner.getMainActivity().getString(R.string.trash), null);
			} else if (MoviesFragment.currentPage == 1) {
				if (pageAdapter != null) {
					size.setText(pageAdapter.allCount != null ? pageAdapter.allCount.getGigabytes() + " GB" : "");
					files.setText(pageAdapter.allLabel(MoviesFragment.getFileLabel(owner), MoviesFragment.getFilesLabel(owner)));
				}
				owner.updateBreadcrumb(owner.getMainActivity().getString(R.string.all), null);
			} else if (MoviesFragment.currentPage == 2) {
				if (pageAdapter != null) {
					size.setText(pageAdapter.defaultCount != null ? pageAdapter.defaultCount.getGigabytes() + " GB" : "");
					files.setText(pageAdapter.defaultLabel(MoviesFragment.getFileLabel(owner), MoviesFragment.getFilesLabel(owner)));
				}
				owner.updateBreadcrumb(owner.getMainActivity().getString(R.string.location_default), null);
			} else {
				if (pageAdapter != null) {
					size.setText(pageAdapter.otherSizeLabel(MoviesFragment.currentPage));
					files.setText(pageAdapter.otherLabel(MoviesFragment.currentPage, MoviesFragment.getFileLabel(owner), MoviesFragment.getFilesLabel(owner)));
				}
				// Page 3 maps to location index 1, which is the same offset of 2 that
				// LocationClickListener and TreeClickListener use when choosing a page.
				owner.updateBreadcrumb(MoviesFragment.getLocationTree(owner).formatLocationPath(owner.getMainActivity().getString(R.string.location_default), EpgManager.getInstance(owner.getMainActivity()).getMovieDirectory(false), MoviesFragment.currentPage - 2), MoviesFragment.getLocationTree(owner).getLocationAt(MoviesFragment.currentPage - 2));
			}
		} catch (Exception e) {
		}
	}
}
