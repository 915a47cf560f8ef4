/*
 * Applies the result of deleting a timer. On success it removes the local record, refreshes
 * timers, notifies TIMER_REMOVED with the timer, shows a toast and updates alarms. On failure it
 * shows an info dialog with detail.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

/*
 * Action used to delete a timer
 */
public class TimerDeleteAction extends BaseTask
{
	public final EpgEvent timer;
	public boolean silent;

	public TimerDeleteAction(final String command, final TaskPriority priority, final EpgEvent timer, final boolean silent)
	{
		super(command, priority);
		this.timer = timer;
		this.silent = silent;
	}

	@Override
	public void execute(final Activity activity)
	{
		if (finished)
		{
			// The message is built before the local record is deleted, from the timer object held
			// by this action.
			String message = MessageFormat.format(activity.getString(R.string.timer_deleted), timer.getDisplayTitle());
			EpgManager.getInstance(activity).database.deleteTimer(timer);
			EpgManager.getInstance(activity).refreshTimers();
			EpgManager.getInstance(activity).notifyListeners("TIMER_REMOVED", timer);
			// The duration argument is 1 unless silent is set, when it is 0.
			showMessageWithDuration(activity, message, !silent ? 1 : 0);
			// Alarms are recomputed after the deletion so that the removed timer is no longer
			// scheduled.
			EpgManager.getInstance(activity).updateTimerAlarms((Integer) null);
		}
		else
		{
			EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.timer_couldnot_deleted), detail, true);
		}
	}

	public EpgEvent getTimer()
	{
		return timer;
	}
}
