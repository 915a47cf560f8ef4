/*
 * Click handler that closes the location tree of the movies fragment it was created for, by
 * calling MoviesFragment.closeTreeFor.
 */
package app.movies.adapter;

import android.view.View;

public class CollapseClickListener implements View.OnClickListener {
	public final MoviesFragment owner;

	public CollapseClickListener(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void onClick(View v) {
		MoviesFragment.closeTreeFor(owner);
	}
}
