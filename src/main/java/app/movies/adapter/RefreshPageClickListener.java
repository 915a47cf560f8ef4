/*
 * Click handler that delegates to the owner fragment's selectSecondPage, as UpdateClickListener
 * does.
 */
package app.movies.adapter;

import android.view.View;

public class RefreshPageClickListener implements View.OnClickListener {
	public final MoviesFragment owner;

	public RefreshPageClickListener(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void onClick(View v) {
		owner.selectSecondPage();
	}
}
