/*
 * After a finished autotimer parse, queues a TimerRefreshAction at NORMAL priority and then
 * reports the parse result held in detail. With showDialog false the result goes into a long
 * toast; with it true, into a themed dialog titled menu_parse_autotimer. Nothing is shown when the
 * task did not finish.
 */
package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

public class ParseAutotimerTask extends BaseTask {

    /**
     * AddAutotimerTask and ChangeAutotimerTask both queue this task with false, so their follow-up
     * parses report through a toast.
     */
    public boolean showDialog;

    public ParseAutotimerTask(String stamping, TaskPriority taskPriority, boolean showDialog) {
        super(stamping, taskPriority);
        this.showDialog = showDialog;
    }

    @Override
    public void execute(Activity activity) {
        if (isFinished()) {
            TaskManager.getInstance(activity).addTask(new TimerRefreshAction("Timer Update", TaskPriority.NORMAL));

            if (!showDialog) {
                // The detail is given a leading newline and passed as the first format argument.
                // Every apostrophe is then removed from the formatted text, including any that
                // come from the detail.
                String message = MessageFormat.format(activity.getString(R.string.autotimer_parse_result), "\n" + detail).replace("'", "");

                // Any exception from making or showing the toast is swallowed.
                try {
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                    toast.show();
                } catch (Exception e) {
                }

            } else {
                int d = EpgManager.getInstance(activity).getAlertDialogTheme();

                AlertDialog.Builder params = new AlertDialog.Builder(activity, d);

                params.setTitle(params.getContext().getText(R.string.menu_parse_autotimer));
                params.setMessage(detail);

                params.setPositiveButton(activity.getString(R.string.close), null);

                AlertDialog dialog = params.create();

                // A failing dialog show is swallowed as well.
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

}
