/*
 * Handles the outcome of changing an autotimer. On success it writes the timer's values into the
 * local autotimer table inside a transaction, notifies AUTOTIMER_CONTENT_CHANGED, and shows a
 * confirmation. It may then queue a ParseAutotimerTask under the same enabled-and-preference rule
 * used after adding. On failure it re-queues the timer as a new AddAutotimerTask when the detail
 * says the timer was not found, and otherwise shows a themed error dialog.
 */
package app.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.autotimer.AutoTimer;
import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

public class ChangeAutotimerTask extends BaseTask
{

    /**
     * Within execute, oldTimer supplies the column values, the name in the confirmation and the
     * enabled check. newTimer is used only for the name in the row filter.
     */
    public final AutoTimer oldTimer;
    public final AutoTimer newTimer;

    public ChangeAutotimerTask(String name, TaskPriority priority, AutoTimer oldTimer, AutoTimer changedTimer)
    {
        super(name, priority);
        this.oldTimer = oldTimer;
        this.newTimer = changedTimer;
    }

    @Override
    public void execute(Activity activity)
    {
        if (isFinished())
        {
            String message = MessageFormat.format(activity.getString(R.string.autotimer_changed), oldTimer.getDisplayName());

            //Update DB
            EpgDatabase database = EpgManager.getInstance(activity).getDatabase();
            // The profile id is handed to putAutotimerValues together with the timer, so it is
            // stored alongside the row values.
            int profileId = Preferences.getInstance(activity).getCustomProfileId();
            // setTransactionSuccessful must be called before endTransaction, or the update is
            // rolled back instead of committed.
            database.db.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            database.putAutotimerValues(oldTimer, values, profileId);
            // The name is passed through EpgDatabase.escape and placed inside double quotes rather
            // than bound as an argument. For example, a name Foo gives the filter aid = "Foo".
            String where = "aid = \"" + EpgDatabase.escape(newTimer.name) + "\"";
            database.db.update("autotimer", values, where, null);
            database.db.setTransactionSuccessful();
            database.db.endTransaction();
            // Listeners are notified after the commit, so a reload from the database sees the
            // updated row.
            EpgManager.getInstance(activity).notifyListeners("AUTOTIMER_CONTENT_CHANGED", oldTimer);

            showMessage(activity, message);

            if (oldTimer.isEnabled())
            {
                Preferences pref = Preferences.peekInstance();

                String key = pref.toProfileKey("check_autotimer_parse");
                boolean autoTimerPreviewAuto = pref.getPrefs().getBoolean(key, true);

                if (autoTimerPreviewAuto)
                {
                    TaskManager.getInstance(activity).addTask(new ParseAutotimerTask("Parse autotimer", TaskPriority.NORMAL, false));
                }
            }
        } else
        {
            // The detail is lower-cased before matching, so any capitalisation of "unable to find
            // timer" takes this path. A null detail falls through to the dialog.
            if (detail != null && detail.toLowerCase().contains("unable to find timer"))
            {
                // This clears the name on the same object held in oldTimer, so getOldTimer later
                // returns the timer with an empty name. AddAutotimerTask then reports the outcome
                // of the add.
                oldTimer.name = "";

                TaskManager.getInstance(activity).addTask(new AddAutotimerTask("Add autotimer", TaskPriority.NORMAL, oldTimer));
            } else
            {
                // Info Dialog
                int d = EpgManager.getInstance(activity).getAlertDialogTheme();

                AlertDialog.Builder params = new AlertDialog.Builder(activity, d);

                params.setTitle(params.getContext().getText(R.string.autotimer_couldnot_changed));
                String message = this.detail;

                // Uses the same FileNotFoundException substitution as a failed add, with the check
                // being case-insensitive.
                if (message != null && message.toUpperCase().contains("FILENOTFOUNDEXCEPTION"))
                {
                    message = activity.getResources().getString(R.string.autotimer_filenotfound);
                }

                params.setMessage(message);

                params.setPositiveButton(activity.getString(R.string.close), null);

                // An exception from creating or showing the dialog is swallowed.
                try
                {
                    AlertDialog dialog = params.create();
                    dialog.show();
                } catch (Exception e)
                {
                }
            }
        }
    }

    public AutoTimer getOldTimer()
    {
        return oldTimer;
    }

    public AutoTimer getNewTimer()
    {
        return newTimer;
    }
}
