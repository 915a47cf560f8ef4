/*
 * Task that reports the result of adding a timer and chooses the follow-up from the outcome. On
 * success it shows a message, then refreshes timers from the receiver or saves the single timer
 * locally, and always updates timer alarms. On failure it inspects detail: a conflict opens
 * TimerConflictDialog, a VPS error asks whether to retry through TimerCancelListener, "OFFLINE"
 * either saves an offline timer or asks via TimerOfflineListener, and anything else shows a
 * generic failure dialog. Most failure branches are skipped when recording is set, leaving only
 * the generic dialog.
 */
package app.tasks;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import app.listeners.Preferences;
import app.dialogs.TimerConflictDialog;
import app.enigma.web.EpgManager;
import app.listeners2.TimerItem;
import app.model2.EpgEvent;
import app.model2.EventPair;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;
import java.util.ArrayList;

public class TimerAddTask extends BaseTask {

    public final EpgEvent timer;
    /**
     * Picks the message length (short when true, long otherwise) and suppresses the
     * MovieLinkAction on success.
     */
    public boolean immediate;
    /**
     * When true, success refreshes only this timer, and all special failure handling is bypassed.
     */
    public boolean recording;

    public TimerAddTask(final String name, final TaskPriority priority, final EpgEvent timer, boolean immediate) {
        super(name, priority);
        this.timer = timer;
        this.immediate = immediate;
    }

    @Override
    public void execute(final Activity activity) {

        if (this.finished) {

            // Message duration is Toast.LENGTH_SHORT for immediate timers and Toast.LENGTH_LONG
            // otherwise.
            showMessageWithDuration(activity, MessageFormat.format(activity.getString(R.string.timer_added_toas), this.timer.getDisplayTitle()), immediate ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

            if (this.recording) {
                TaskManager.getInstance(activity).addTask(new TimerRefreshAction("Timer Update", TaskPriority.NORMAL, timer));
            } else {
                // A repeated timer (repeat value above zero) triggers a full timer refresh instead
                // of a local save.
                if (timer.getRepeatedInt() > 0) {
                    TaskManager.getInstance(activity).addTask(new TimerRefreshAction("Timer Update", TaskPriority.NORMAL));
                } else {
                    ArrayList<TimerItem> timerItems = new ArrayList<>();
                    timerItems.add(new TimerItem(timer));
                    // A single one-off timer is saved straight to the local database for the
                    // custom profile, then the in-memory timers are refreshed from it.
                    EpgManager.getInstance(activity).database.saveTimers(timerItems, true, false, Preferences.getInstance(activity).getCustomProfileId());
                    EpgManager.getInstance(activity).refreshTimers();

                    if (!immediate)
                        TaskManager.getInstance(activity).addTask(new MovieLinkAction("Movie Link", TaskPriority.NORMAL, true, false, null, null));

                    EpgManager.getInstance(activity).notifyListeners("TIMER_STATE_CHANGED", new EventPair(null, timer));
                }
            }

            // Runs for all three success branches, so alarms are rescheduled whichever refresh
            // path was taken.
            EpgManager.getInstance(activity).updateTimerAlarms((Integer) null);

        } else {

            // The match ignores case and accepts the English "conflicting" or the German
            // "konflikt"; the disable flag is read from the default EpgManager instance, not the
            // one for this activity.
            if (this.detail != null && (this.detail.toLowerCase().contains("conflicting") || this.detail.toLowerCase().contains("konflikt")) && !this.recording && !EpgManager.getDefaultInstance().isConflictDialogDisabled()) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                try {
                    TimerConflictDialog conflictDialog = new TimerConflictDialog();
                    conflictDialog.activity = activity;
                    // The dialog receives the activity and the timer that caused the conflict as
                    // plain fields before it is shown.
                    conflictDialog.conflictSource = timer;
                    conflictDialog.show(fragmentManager, "fragment_conflict_dialog");
                } catch (Exception e) {
                }
            } else if (this.detail != null && (this.detail.toLowerCase().contains("vps")) && !this.recording) {
                int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
                AlertDialog.Builder params = new AlertDialog.Builder(activity, theme);
                params.setTitle(params.getContext().getText(R.string.vps_failed_title));
                params.setMessage(activity.getString(R.string.vps_failed_msg));

                String text = activity.getString(R.string.yes);
                // Yes re-queues this same task with the timer's live flag cleared; No has no
                // listener and just closes the dialog.
                TimerCancelListener listener = new TimerCancelListener(this, activity);
                params.setPositiveButton(text, listener);

                params.setNegativeButton(activity.getString(R.string.no), null);

                try {
                    AlertDialog dialog = params.create();
                    dialog.show();
                } catch (Exception e) {
                }
            } else if ("OFFLINE".equals(this.detail) && !this.recording) {

                String check = Preferences.getInstance(activity).toProfileKey("check_offlinetimer_auto");
                // Defaults to false, so without the preference the user is asked before an offline
                // timer is stored.
                boolean checkOfflineTimer = Preferences.getInstance(activity).getPrefs().getBoolean(check, false);

                if (checkOfflineTimer) {
                    this.offlineTimer(activity);
                } else {

                    int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
                    AlertDialog.Builder params = new AlertDialog.Builder(activity, theme);
                    params.setTitle(params.getContext().getText(R.string.question_offline_timer_title));
                    params.setMessage(activity.getString(R.string.question_offline_timer));

                    String text = activity.getString(R.string.yes);
                    TimerOfflineListener listener = new TimerOfflineListener(this, activity);
                    params.setPositiveButton(text, listener);

                    params.setNegativeButton(activity.getString(R.string.no), null);

                    try {
                        AlertDialog dialog = params.create();
                        dialog.show();
                    } catch (Exception e) {
                    }

                }
            } else {
                int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
                AlertDialog.Builder params = new AlertDialog.Builder(activity, theme);
                params.setTitle(params.getContext().getText(R.string.timer_add_failed));
                // The timer name and the error text, translated by EpgManager from detail, fill
                // the format placeholders.
                params.setMessage(MessageFormat.format(activity.getString(R.string.timer_add_msg), this.timer.getDisplayName(), EpgManager.translateConnectionError(activity, this.detail)));
                params.setPositiveButton(activity.getString(R.string.close), null);
                try {
                    AlertDialog dialog = params.create();
                    dialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stores the timer locally with state "-100", refreshes timers, notifies TIMER_STATE_CHANGED,
     * and sets the profile's offline_timer_available flag to true. It is called directly when the
     * preference allows it or from the dialog's Yes button.
     */
    public void offlineTimer(Activity activity) {
        ArrayList<TimerItem> timerItems = new ArrayList<>();
        TimerItem ti = new TimerItem(timer);
        ti.setState("-100");
        timerItems.add(ti);
        EpgManager.getInstance(activity).database.saveTimers(timerItems, true, false, Preferences.getInstance(activity).getCustomProfileId());
        EpgManager.getInstance(activity).refreshTimers();
        EpgManager.getInstance(activity).notifyListeners("TIMER_STATE_CHANGED", new EventPair(null, timer));
        Preferences.getInstance(activity).putProfileBoolean("offline_timer_available", true);
    }

    public EpgEvent getTimer() {
        return timer;
    }
}
