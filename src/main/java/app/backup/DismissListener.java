/*
 * When a dialog closes, tells the fragment to stop its refresh indicator.
 */
package app.backup;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnDismissListener
{
	public final DreamFragment settings;

	public DismissListener(DreamFragment settings)
	{
		this.settings = settings;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		this.settings.stopRefreshing();
	}
}
