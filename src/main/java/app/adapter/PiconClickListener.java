/*
 * Click handler for one logo button. When the adapter's canZap flag is set, the service goes to
 * EpgManager. A stream check runs against a stored device when the remembered profile position is
 * above 1; otherwise a scan runs. When the flag is clear, a high-priority ZapAction is queued with
 * TaskManager. Both paths first mark the service as selected and redraw the grid.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.model2.Service2;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;

import de.zenrotec.dreamepg.MainActivity;

public class PiconClickListener implements View.OnClickListener
{
	public final Service2 service;
	public final PiconAdapter piconAdapter;

	public PiconClickListener(PiconAdapter piconAdapter, Service2 service)
	{
		this.piconAdapter = piconAdapter;
		this.service = service;
	}

	@Override
	public void onClick(View v)
	{
		if (PiconAdapter.getCanZap(piconAdapter))
		{
			if (MainActivity.lastProfilePosition > 1)
			{
				EpgManager manager = EpgManager.getInstance(PiconAdapter.getActivity(piconAdapter));
				Activity activity = PiconAdapter.getActivity(piconAdapter);
				// Device entries start at profile position 2, so position 3 picks devices[1]; an
				// index past the stored list uses "Unknown".
				int devicePosition = MainActivity.lastProfilePosition - 2;
				// installed devices are stored as a ';'-separated preference value
				Preferences pref = Preferences.getInstance(EpgManager.getInstance(PiconAdapter.getActivity(piconAdapter)).context);
				String[] devices = pref.getPrefs().getString(pref.toProfileKey("DEVICES_INSTALLED"), "").split(";");
				manager.startStreamCheck(service, activity, false,
						devices.length > devicePosition ? devices[devicePosition] : "Unknown", null);
			} else
				EpgManager.getInstance(PiconAdapter.getActivity(piconAdapter)).startScan(service, PiconAdapter.getActivity(piconAdapter));

			PiconAdapter.selectedServiceRef = service.getServiceRef();
			PiconAdapter.refreshGrid(piconAdapter);
		} else
		{
			PiconAdapter.selectedServiceRef = service.getServiceRef();
			PiconAdapter.refreshGrid(piconAdapter);
			ZapAction interrupt = new ZapAction("Zap to " + service.serviceName, BaseTask.TaskPriority.HIGH, service);
			TaskManager.getInstance(PiconAdapter.getActivity(piconAdapter)).addTask(interrupt);
		}
	}
}
