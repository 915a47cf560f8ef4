package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

/**
 * Success sends two events, both tagged "AutoTimer". Failure shows a dialog only when failed was
 * set.
 */
public class AutotimerRefreshTask extends BaseTask {

    /**
     * Defaults to false, so the two-argument constructor never shows a failure dialog.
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
        if (IsFinished()) {
            // The generic update-finished event goes out before the autotimer-specific one.
            EpgManager.getInstance(activity).notifyListeners("DATA_UPDATE_FINISH_OTHER", "AutoTimer");
            EpgManager.getInstance(activity).notifyListeners("AUTOTIMER_DATA_AVAILABLE", "AutoTimer");
        } else {
            if (failed) {
                int d = EpgManager.getInstance(activity).getAlertDialogTheme();

                AlertController.AlertParams params = new AlertController.AlertParams(new ContextThemeWrapper(activity,
                        AlertDialog.resolveDialogTheme(activity, d)));

                params.mTitle = params.mContext.getText(R.string.autotimer_refresh_failed_title);
                // The detail goes on its own line; a null detail prints as "null".
                params.mMessage = activity.getString(R.string.autotimer_refresh_failed_msg) + "\n" + detail;

                params.mPositiveButtonText = activity.getString(R.string.close);
                params.mPositiveButtonListener = new DismissClickListener(this);

                AlertDialog dialog = new AlertDialog(params.mContext, d);
                params.apply(dialog.mAlert);
                dialog.setCancelable(params.mCancelable);

                if (params.mCancelable) {
                    dialog.setCanceledOnTouchOutside(true);
                }
                dialog.setOnCancelListener(params.mOnCancelListener);
                dialog.setOnDismissListener(params.mOnDismissListener);

                if (params.mOnKeyListener != null) {
                    dialog.setOnKeyListener(params.mOnKeyListener);
                }

                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

}
