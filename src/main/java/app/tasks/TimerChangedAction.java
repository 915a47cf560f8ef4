/*
 * Applies the result of editing a timer to the local timer table. On success it takes one of three
 * paths: toggle only the disabled column, queue a full refresh for repeating timers, or rewrite
 * the whole row located by the original timer's values. Each path is followed by a toast and an
 * alarm update. On failure it opens a conflict dialog or an info dialog.
 */
package app.tasks;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;

import app.database.EpgDatabase;
import app.dialogs.TimerConflictDialog;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.EventPair;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

/*
 * Action used to update an existing timer entry
 */
public class TimerChangedAction extends BaseTask
{
	/**
	 * This holds the edited values.
	 */
	public final EpgEvent timer;
	/**
	 * These values locate the existing database row, since the title, start or service may have
	 * changed.
	 */
	public final EpgEvent originalTimer;
	public boolean silent;

	public final boolean stateOnly;

	public TimerChangedAction(final String command, final TaskPriority priority, final EpgEvent timer, final EpgEvent originalTimer, final boolean stateOnly, final boolean silent)
	{
		super(command, priority);
		this.timer = timer;
		this.originalTimer = originalTimer;
		this.stateOnly = stateOnly;
		this.silent = silent;
	}

	@Override
	public void execute(final Activity activity)
	{
		if (finished)
		{
			// This default text is kept only by the repeating-timer branch. The stateOnly branch
			// replaces it with the enabled or disabled text.
			String message = MessageFormat.format(activity.getString(R.string.timer_changed), timer.getDisplayTitle());
			if (stateOnly)
			{
				// Timer deaktivieren/aktivieren
				if (timer.isRecording())
				{
					// When isRecording is true, the timer is shown as disabled, and the disabled
					// column below is set to "1".
					message = MessageFormat.format(activity.getString(R.string.timer_state_disabled), timer.getDisplayName());
				}
				else
				{
					message = MessageFormat.format(activity.getString(R.string.timer_state_enabled), timer.getDisplayName());
				}

				EpgDatabase database = EpgManager.getInstance(activity).database;
				database.db.beginTransactionNonExclusive();
				ContentValues values = new ContentValues();
				if (timer.isRecording())
				{
					values.put("disabled", "1");
				}
				else
				{
					values.put("disabled", "0");
				}
				// Rows are matched by display name and by start formatted with the database date
				// format. The filter clause from getFilterClause(true, false) is then appended.
				String where = "title IN(\"" + EpgDatabase.escape((Object) timer.getDisplayName()) + "\") AND start IN (\"" + EpgDatabase.getDateFormat().format(timer.startTime) + "\") " + database.getFilterClause(true, false);
				database.db.update("timer", values, where, null);
				database.db.setTransactionSuccessful();
				database.db.endTransaction();
				EpgManager.getInstance(activity).refreshTimers();
				// The event pair carries the original timer first and the edited timer second.
				EpgManager.getInstance(activity).notifyListeners("TIMER_STATE_CHANGED", new EventPair(originalTimer, timer));
			}
			else if(timer.getRepeatedInt() > 0)
			{
				// Built with the two-argument constructor, so loaded is false. That task's
				// onFinished sends DATA_UPDATE_FINISH_OTHER and REFRESH_FINISHED.
				TaskManager.getInstance(activity).addTask(new TimerRefreshAction("Timer Update", TaskPriority.NORMAL));
			}
			else
			{
				// Timer lokal updaten
				EpgDatabase database = EpgManager.getInstance(activity).database;
				database.db.beginTransactionNonExclusive();
				ContentValues values = new ContentValues();
				// The disabled column again follows isRecording: "1" when it is true, "0"
				// otherwise.
				if (timer.isRecording())
				{
					values.put("disabled", "1");
				}
				else
				{
					values.put("disabled", "0");
				}
				values.put("title", timer.getDisplayName());
				values.put("description", timer.description);
				values.put("start", EpgDatabase.getDateFormat().format(timer.startTime));
				values.put("end", EpgDatabase.getDateFormat().format(timer.endTime));
				values.put("afterevent", timer.getAfterEvent());
				values.put("justplay", timer.getJustPlay());
				values.put("location", timer.streamUrl);
				values.put("tags", timer.getTags());
				values.put("alwayszap", timer.pin);
				// Putting null rather than "0" stores SQL NULL when the flag is off. The same
				// applies to vpsoverwrite below.
				values.put("vps", timer.isVps() ? "1" : null);
				values.put("vpsoverwrite", timer.vpsOverwrite ? "1" : null);
				// duration is stored in minutes
				values.put("duration", Integer.valueOf(timer.durationSeconds / 60));
				values.put("servicename", timer.getServiceName());
				values.put("serviceref", timer.getServiceRef());
				// The row is found by the original display name and start, plus either its
				// serviceref or its servicename. This way an edit that changes the title, time or
				// service still hits the old row.
				String where = "title IN(\"" + EpgDatabase.escape((Object) originalTimer.getDisplayName()) + "\") AND start IN (\""
						+ EpgDatabase.getDateFormat().format(originalTimer.startTime) + "\") AND (serviceref = \"" + EpgDatabase.escapeValue(originalTimer.getServiceRef())
						+ "\" OR servicename = \"" + EpgDatabase.escapeValue(originalTimer.getServiceName()) + "\")";
				database.db.update("timer", values, where, null);
				database.db.setTransactionSuccessful();
				database.db.endTransaction();
				EpgManager.getInstance(activity).refreshTimers();
				EpgManager.getInstance(activity).notifyListeners("TIMER_CONTENT_CHANGED", new EventPair(originalTimer, timer));
			}

			// This runs after all three branches. The duration argument is 1 unless silent is set,
			// when it is 0.
			showMessageWithDuration(activity, message, !silent ? 1 : 0);
			// A null argument is passed to updateTimerAlarms after every successful change.
			EpgManager.getInstance(activity).updateTimerAlarms((Integer) null);
		}
		else
		{
			// The check is case-insensitive. A null detail falls through to the info dialog.
			if (detail != null && detail.toLowerCase().contains("conflicting"))
			{
				FragmentManager fm = activity.getFragmentManager();
				TimerConflictDialog conflictDialog = new TimerConflictDialog();
				// The dialog gets the edited timer as the conflict source, along with the
				// activity.
				conflictDialog.conflictSource = timer;
				conflictDialog.activity = activity;
				conflictDialog.show(fm, "fragment_conflict_dialog");
			}
			else
			{
				EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.timer_couldnot_changed), detail, true);
			}
		}
	}

	public EpgEvent getTimer()
	{
		return timer;
	}

	public EpgEvent getOriginalTimer()
	{
		return originalTimer;
	}
}
