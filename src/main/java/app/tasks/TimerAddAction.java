/*
 * Reconciles the local timer table with the result of adding a timer. On success it shows a toast,
 * resets the matching row's state to 0 in a transaction, refreshes timers and notifies
 * TIMER_STATE_CHANGED. On failure it reports the translated error and deletes the local record. It
 * then refreshes and notifies in the same way.
 */
package app.tasks;

import android.app.Activity;
import android.content.ContentValues;

import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.listeners2.TimerItem;
import app.model2.EventPair;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

/*
 * Handles the result of adding a timer and updates the local timer list
 */
public class TimerAddAction extends BaseTask
{
	public final TimerItem timerEntry;

	public TimerAddAction(final String command, final TaskPriority priority, final TimerItem timerEntry)
	{
		super(command, priority);
		this.timerEntry = timerEntry;
	}

	@Override
	public void execute(final Activity activity)
	{
		if (finished)
		{
			// The toast uses the display title of the record built from timerEntry.
			showMessage(activity, MessageFormat.format(activity.getString(R.string.timer_added_toas), timerEntry.toRecord().getDisplayTitle()));
			EpgDatabase database = EpgManager.getInstance(activity).database;
			// The update runs in a non-exclusive transaction. It is committed by
			// setTransactionSuccessful followed by endTransaction.
			database.db.beginTransactionNonExclusive();
			ContentValues values = new ContentValues();
			values.put("state", Integer.valueOf(0));
			// Rows match on title against timerEntry.serviceName, on start formatted with the
			// database date format, and on servicename against the channel name. The two text
			// values go through escape and are embedded in double quotes.
			String where = "title IN(\"" + EpgDatabase.escape((Object) timerEntry.serviceName) + "\") AND start IN (\"" + EpgDatabase.getDateFormat().format(timerEntry.beginDate)
					+ "\") AND servicename = \"" + EpgDatabase.escape((Object) timerEntry.getChannelName()) + "\"";
			database.db.update("timer", values, where, null);
			database.db.setTransactionSuccessful();
			database.db.endTransaction();
			EpgManager.getInstance(activity).refreshTimers();
			EpgManager.getInstance(activity).notifyListeners("TIMER_STATE_CHANGED", new EventPair(null, timerEntry.toRecord()));
		}
		else
		{
			// The message is formatted with the service name and the connection error translated
			// from detail.
			showMessage(activity, MessageFormat.format(activity.getString(R.string.timer_add_msg), timerEntry.serviceName, EpgManager.translateConnectionError(activity, detail)));
			// A failed add removes the local timer row, so the list no longer shows it.
			EpgManager.getInstance(activity).database.deleteTimer(timerEntry.toRecord());
			EpgManager.getInstance(activity).refreshTimers();
			// Listeners receive a null old value and the current record in both branches.
			EpgManager.getInstance(activity).notifyListeners("TIMER_STATE_CHANGED", new EventPair(null, timerEntry.toRecord()));
		}
	}

	public TimerItem getTimerEntry()
	{
		return timerEntry;
	}
}
