/*
 * Click handler that calls MoviesFragment.selectFirstPageFor for the owner, the same action as
 * ShowTrashClickListener.
 */
package app.movies.adapter;

import android.view.View;

public class ShowLocationClickListener implements View.OnClickListener {
	public final MoviesFragment owner;

	public ShowLocationClickListener(MoviesFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onClick(View v) {
		MoviesFragment.selectFirstPageFor(owner);
	}
}
