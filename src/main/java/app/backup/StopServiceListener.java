/*
 * On click, has the fragment reload its bouquet; the dialog and button index are ignored.
 */
package app.backup;

import android.content.DialogInterface;

public class StopServiceListener implements DialogInterface.OnClickListener
{
	public final DreamFragment settings;

	public StopServiceListener(DreamFragment settings)
	{
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		settings.reloadBouquet();
	}
}
