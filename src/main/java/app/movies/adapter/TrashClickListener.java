/*
 * Click handler that calls MoviesFragment.buildTree for the owner, identical in effect to
 * ReloadClickListener.
 */
package app.movies.adapter;

import android.view.View;

public class TrashClickListener implements View.OnClickListener {
	public final MoviesFragment owner;

	public TrashClickListener(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void onClick(View v) {
		MoviesFragment.buildTree(owner);
	}
}
