/*
 * Dialog button handler that opens the player link through EpgManager, passing the build flag the
 * manager reports for this activity.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.MainActivity;

public class MainActivityClickListener implements DialogInterface.OnClickListener
{
	public final MainActivity activity;

	public MainActivityClickListener(MainActivity mainActivity)
	{
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		EpgManager.openPlayerLink(activity, EpgManager.getInstance((Context) activity).isAmazonBuild());
	}
}
