/*
 * Reports the end of a timer list refresh to listeners, from onFinished. The loaded flag picks
 * between two sets of notifications: data-available plus an optional snackbar, or the generic
 * update and refresh-finished pair. When a specific timer was supplied, listeners also get its
 * refreshed entry.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;
import app.listeners2.TimerFragment;
import app.model2.EpgEvent;
import app.model2.SnackbarMessage;

import de.zenrotec.dreamepg.free.R;

public class TimerRefreshAction extends BaseTask
{
	public EpgEvent timer;
	public boolean showSnackbar;

	public TimerRefreshAction(String command, TaskPriority priority)
	{
		super(command, priority);
	}

	public TimerRefreshAction(String command, TaskPriority priority, EpgEvent timer)
	{
		super(command, priority);
		this.timer = timer;
	}

	/**
	 * Only this constructor sets loaded and showSnackbar. The other two leave both false.
	 */
	public TimerRefreshAction(String command, TaskPriority priority, boolean loaded, boolean showSnackbar)
	{
		super(command, priority);
		this.loaded = loaded;
		this.showSnackbar = showSnackbar;
	}

	/**
	 * Field initializers run before the constructor body, so this false is overwritten by the
	 * third constructor despite its later position.
	 */
	public boolean loaded = false;

	/**
	 * Notify listeners after the task has finished
	 *
	 * @param context the context for showing the messages or other views
	 */
	@Override
	public void onFinished(Context context)
	{
		// On the loaded path, notifications are sent only when the task finished. On the other
		// path they are sent regardless of the outcome.
		if (loaded)
		{
			if (finished)
			{
				EpgManager.getInstance(context).notifyListeners("TIMER_DATA_AVAILABLE", (Object) null);
				if (showSnackbar)
				{
					// The snackbar carries the updated-list text, an action label and the
					// SNACKBAR_ACTION_TIMER action key.
					EpgManager.getInstance(context).notifyListeners("SHOW_SNACKBAR", new SnackbarMessage(context.getString(R.string.timer_list_updated), context.getString(R.string.snackbar_action_timer), "SNACKBAR_ACTION_TIMER"));
				}
			}
		}
		else
		{
			EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_FINISH_OTHER", (Object) "Timer");
			// The payload is the Class.toString form, "class " plus the fully qualified name,
			// which listeners compare against.
			EpgManager.getInstance(context).notifyListeners("REFRESH_FINISHED", (Object) TimerFragment.class.toString());
		}

		if (timer != null)
		{
			// The listeners receive whatever findTimerForEvent returns for the stored timer.
			EpgManager.getInstance(context).notifyListeners("TIMER_UPDATED", EpgManager.getInstance(context).findTimerForEvent(timer));
		}
	}
}
