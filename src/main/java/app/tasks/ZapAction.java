/*
 * Handles the result of switching to a service. On failure it shows a standby prompt whose OK
 * button queues this same action again with wakeUpRequested set, or otherwise an info dialog. It
 * then notifies listeners of the active service. On success it notifies listeners and may toast
 * the program now playing.
 */
package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.model2.EpgEvent;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;

public class ZapAction extends BaseTask
{
	public final Service2 service;
	/**
	 * Once this is set by StandbyDialogClickListener, a repeat standby failure goes to the info
	 * dialog instead of prompting again.
	 */
	public boolean wakeUpRequested = false;
	/**
	 * Only the four-argument constructor can turn this off. The three-argument one sets it to
	 * true.
	 */
	public final boolean showNowPlaying;


	public ZapAction(final String command, final TaskPriority priority, final Service2 service)
	{
		super(command, priority);
		this.service = service;
		this.showNowPlaying = true;
	}

	public ZapAction(final String command, final TaskPriority priority, final Service2 service, boolean showNowPlaying)
	{
		super(command, priority);
		this.service = service;
		this.showNowPlaying = showNowPlaying;
	}


	@Override
	public void execute(final Activity activity)
	{
		if (!finished)
		{

			// The standby prompt appears only for a standby failure that has not yet asked for a
			// wake-up.
			if (detail != null && detail.toLowerCase().contains("standby") && !wakeUpRequested)
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, EpgManager.getInstance(activity).getAlertDialogTheme());
				// set title
				alertDialogBuilder.setTitle(R.string.start_device);
				// set dialog message
				alertDialogBuilder.setMessage(R.string.standby_msg);
				// The listener sets wakeUpRequested on this action and queues it again on
				// TaskManager. Cancel only closes the dialog.
				alertDialogBuilder.setPositiveButton(R.string.ok, new  StandbyDialogClickListener(this, activity));
				alertDialogBuilder.setNegativeButton(R.string.cancel, null);

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				try
				{
					alertDialog.show();
				}
				catch (Exception e)
				{
					// failures to show the dialog are ignored
				}
			}
			else
			{
				// This dialog shows the client's last response text, not detail.
				EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.zap_failed), Enigma2Client.getInstance().lastResponse, false);
			}

			// Listeners are told about the service in both the failure and the success branch.
			EpgManager.getInstance(activity).notifyListeners("ACTIVE_SERVICE_INFORMATION", service);
		}
		else
		{
			EpgManager.getInstance(activity).notifyListeners("ACTIVE_SERVICE_INFORMATION",  service);

			if (showNowPlaying)
			{
				// Show the program now playing
				EpgEvent nowPlaying = EpgManager.getInstance(activity).database.getNowPlayingEvent(service.getServiceRef(), service.getEventUrl(), activity.getString(R.string.no_details));
				// The toast needs a non-null event that is not watched and whose display name is
				// non-null and not "*****". isFlagI must also be false.
				if (nowPlaying != null && nowPlaying.watched == false && nowPlaying.getDisplayName() != null && !nowPlaying.getDisplayName().equals("*****") && !EpgManager.getInstance(activity).isFlagI())
				{
					String message = activity.getString(R.string.now_playing_string) + ": " + nowPlaying.getDisplayName();

					// Even when everything else qualifies, a true isFlagJ suppresses the toast.
					if (!EpgManager.getInstance(activity).isFlagJ())
					{
						showMessage(activity, message);
					}
				}
			}
		}
	}

	public Service2 getService()
	{
		return service;
	}

	public boolean isWakeUpRequested()
	{
		return wakeUpRequested;
	}
}
