/*
 * Click handler that calls MoviesFragment.buildTree for the owner, the same step
 * LocationClickListener falls back on.
 */
package app.movies.adapter;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {
	public final MoviesFragment owner;

	public ReloadClickListener(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void onClick(View v) {
		MoviesFragment.buildTree(owner);
	}
}
