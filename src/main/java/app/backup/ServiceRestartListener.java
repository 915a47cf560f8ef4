/*
 * Restarts the background service after the user confirms. It builds an intent that requests an
 * EPG and movie-link update plus a flag named by the service group's name3, stops any running
 * BackgroundService, then starts it again through EpgManager's startServiceCompat. Stopping first
 * means the new extras reach a freshly started service.
 */
package app.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.enigma.web.EpgManager;

import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.BackgroundService;

public class ServiceRestartListener implements DialogInterface.OnClickListener
{
	public final DreamFragment settings;
	public final ServiceGroup preference;

	public ServiceRestartListener(DreamFragment settings, ServiceGroup preference)
	{
		this.settings = settings;
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent updateIntent = new Intent(this.settings.getMainActivity(), BackgroundService.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		updateIntent.putExtra("UPDATE_EPG", true);
		updateIntent.putExtra("UPDATE_MOVIELINK", true);
		updateIntent.putExtra(this.preference.name3, true);
		this.settings.getMainActivity().stopService(new Intent(this.settings.getMainActivity(), BackgroundService.class));
		EpgManager.getInstance((Context) this.settings.getMainActivity()).startServiceCompat(this.settings.getMainActivity(), updateIntent);
	}
}
