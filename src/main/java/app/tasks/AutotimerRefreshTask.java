/*
 * Reports the outcome of reloading autotimers. On success it notifies EpgManager listeners with
 * DATA_UPDATE_FINISH_OTHER and then with AUTOTIMER_DATA_AVAILABLE, both tagged "AutoTimer". On
 * failure it shows a dialog only when the failed flag is set; otherwise nothing is shown.
 */
package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class AutotimerRefreshTask extends BaseTask {

    /**
     * This is false unless the three-argument constructor sets it, and while false a failed
     * refresh shows no dialog.
     */
    public boolean failed = false;

    public AutotimerRefreshTask(String name, TaskPriority priority) {
        super(name, priority);
    }

    public AutotimerRefreshTask(String stamping, TaskPriority priority, boolean failed) {
        super(stamping, priority);
        this.failed = failed;
    }

    @Override
    public void execute(Activity activity) {
        if (isFinished()) {
            EpgManager.getInstance(activity).notifyListeners("DATA_UPDATE_FINISH_OTHER", "AutoTimer");
            EpgManager.getInstance(activity).notifyListeners("AUTOTIMER_DATA_AVAILABLE", "AutoTimer");
        } else {
            if (failed) {
                int d = EpgManager.getInstance(activity).getAlertDialogTheme();

                AlertDialog.Builder params = new AlertDialog.Builder(activity, d);

                params.setTitle(params.getContext().getText(R.string.autotimer_refresh_failed_title));
                // The detail goes on its own line after the fixed text. A null detail appears as
                // the word null, through string concatenation.
                params.setMessage(activity.getString(R.string.autotimer_refresh_failed_msg) + "\n" + detail);

                // The close button gets a DismissClickListener built with this task.
                params.setPositiveButton(activity.getString(R.string.close), new DismissClickListener(this));

                AlertDialog dialog = params.create();

                // An exception thrown while showing the dialog is swallowed.
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

}
