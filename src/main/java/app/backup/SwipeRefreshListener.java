package app.backup;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Keeps a reference to the fragment for the refresh interface.
 */
public class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
	public final DreamFragment settings;

	public SwipeRefreshListener(DreamFragment settings)
	{
		this.settings = settings;
	}

	/**
	 * A pull asks whether to update the bouquet from the receiver; closing the dialog stops the
	 * indicator.
	 */
	@Override
	public void onRefresh()
	{
		this.settings.confirmBouquetUpdate(true);
	}
}
