package app.movies.adapter;

import android.view.View;

public class UpdateClickListener implements View.OnClickListener {
	public final MoviesFragment owner;

	public UpdateClickListener(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void onClick(View v) {
		// Switches the movies screen to its second page on click.
		owner.selectSecondPage();
	}
}
