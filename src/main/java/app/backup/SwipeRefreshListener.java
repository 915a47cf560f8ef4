package app.backup;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Keeps a reference to the fragment for the refresh interface.
 */
public class SwipeRefreshListener implements SwipeRefreshLayout.b_2
{
	public final DreamFragment settings;

	public SwipeRefreshListener(DreamFragment settings)
	{
		this.settings = settings;
	}
}
