/*
 * Reacts, when execute runs with an Activity, to the outcome of adding an autotimer. On success it
 * shows the auttimer_added_toas text formatted with the timer's display name and queues an
 * AutotimerRefreshTask at HIGH priority. If the timer is also enabled and the profile's
 * check_autotimer_parse preference is not false, it queues a ParseAutotimerTask at NORMAL priority
 * with the dialog turned off. On failure it shows a themed AlertDialog built from the detail text.
 */
package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.autotimer.AutoTimer;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

public class AddAutotimerTask extends BaseTask
{

    /**
     * The timer being added. It is named in the success message, and its enabled flag decides
     * whether a parse follows.
     */
    public final AutoTimer autotimer;

    public AddAutotimerTask(String stamping, TaskPriority taskPriority, AutoTimer autoTimer)
    {
        super(stamping, taskPriority);
        this.autotimer = autoTimer;
    }

    @Override
    public void execute(Activity activity)
    {
        if (isFinished())
        {
            String message = MessageFormat.format(activity.getString(R.string.auttimer_added_toas), autotimer.getDisplayName());

            showMessage(activity, message);
            // The refresh is queued after every successful add, whether or not the timer is
            // enabled, so the autotimer list is always reloaded.
            TaskManager.getInstance(activity).addTask(new AutotimerRefreshTask("Update autotimer", TaskPriority.HIGH));

            if (autotimer.isEnabled())
            {
                Preferences pref = Preferences.peekInstance();

                // The preference is read under the key returned by toProfileKey, and a missing
                // value counts as true, so the parse runs unless it is switched off.
                String key = pref.toProfileKey("check_autotimer_parse");
                boolean autoTimerPreviewAuto = pref.getPrefs().getBoolean(key, true);

                if (autoTimerPreviewAuto)
                {
                    TaskManager.getInstance(activity).addTask(new ParseAutotimerTask("Parse autotimer", TaskPriority.NORMAL, false));
                }
            }

        } else
        {
            // Info Dialog
            int d = EpgManager.getInstance(activity).getAlertDialogTheme();

            AlertDialog.Builder params = new AlertDialog.Builder(activity, d);

            params.setTitle(params.getContext().getText(R.string.autotimer_add_failed));
            String message = this.detail;

            // The detail is upper-cased before matching, so any capitalisation of
            // FileNotFoundException gets the fixed autotimer_filenotfound text. A null detail is
            // passed to setMessage unchanged.
            if (message != null && message.toUpperCase().contains("FILENOTFOUNDEXCEPTION"))
            {
                message = activity.getResources().getString(R.string.autotimer_filenotfound);
            }

            params.setMessage(message);

            params.setPositiveButton(activity.getString(R.string.close), null);

            // Any exception from creating or showing the dialog is caught and dropped, so a late
            // result cannot crash the caller.
            try
            {
                // The dialog uses the resolved theme d.
                AlertDialog dialog = params.create();
                dialog.show();
            } catch (Exception e)
            {
            }
        }
    }

    public AutoTimer getAutotimer()
    {
        return autotimer;
    }

}
