/*
 * Turns the confirmed event selection into timer tasks: each entry with both a start and an end
 * time is widened by the user's padding preferences, marked live when its service is in the
 * manager's VPS service list, and queued as a TimerAddTask. When more than one entry was selected,
 * a MovieLinkAction is queued after all the timers. The fragment's finishAction runs last, after
 * queueing, whatever the entries held.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.MovieLinkAction;
import app.tasks.TaskManager;
import app.tasks.TimerAddTask;

import de.zenrotec.dreamepg.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class AddTimersClickListener implements DialogInterface.OnClickListener
{
	public final MainActivity activity;
	public final List timers;
	public final DreamFragment callback;

	public AddTimersClickListener(MainActivity activity, List timers, DreamFragment callback)
	{
		this.activity = activity;
		this.timers = timers;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		List<String> vpsServices = EpgManager.getInstance((Context) activity).getVpsServices();

		for (Iterator eventIter = timers.iterator(); eventIter.hasNext();)
		{

			// The padding and live flag are applied to a new EpgEvent built from the list entry,
			// not to the entry itself.
			EpgEvent eventClone = (EpgEvent) eventIter.next();
			EpgEvent event = new EpgEvent(eventClone);

			// Entries missing either time are skipped without a task, but they still count toward
			// timers.size() in the checks below.
			if ((event.startTime != null) && (event.endTime != null))
			{
				Calendar calendarSt = GregorianCalendar.getInstance();
				calendarSt.setTime(event.startTime);

				Calendar calendarEn = GregorianCalendar.getInstance();
				calendarEn.setTime(event.endTime);

				// Patch length by preferences
				calendarSt.add(Calendar.MINUTE, Preferences.getInstance(activity).getInt("timer_before", 2) * (-1));
				calendarEn.add(Calendar.MINUTE, Preferences.getInstance(activity).getInt("timer_after", 7));

				event.setStartTime(calendarSt.getTime());
				event.setEndTime(calendarEn.getTime());

				if (vpsServices.contains(event.getServiceRef()))
				{
					event.live = true;
				}

				BaseTask.TaskPriority priority = BaseTask.TaskPriority.NORMAL_BEFORE;
				// The random UUID keeps task names distinct; the last argument tells the task
				// whether it is part of a multi-timer batch.
				TaskManager.getInstance(activity).addTask(new TimerAddTask("Add timer " + UUID.randomUUID().toString(), priority, event, timers.size() > 1));
			}
		}

		// Add movie scanner
		if (timers.size() > 1)
		{
			TaskManager.getInstance(activity).addTask(new MovieLinkAction("Movie Link", BaseTask.TaskPriority.NORMAL, true, false, null, null));
		}

		callback.finishAction();
	}
}
