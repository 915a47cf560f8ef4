package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;
import app.model2.NetworkInfo2;
import app.model2.StorageInfo;
import de.zenrotec.dreamepg.free.R;

/**
 * Shows the collected storage information in an alert, or an error alert if none was collected.
 */
public class FreeSpaceTask extends BaseTask {

    public NetworkInfo2 spaceInfo;

    public FreeSpaceTask(String name, TaskPriority priority) {
        super(name, priority);
    }

    @Override
    public void execute(Activity activity) {
        // Any exception during building or showing is swallowed, so nothing appears.
        try {
            // The list is shown only when the task finished and holds at least one entry.
            // Otherwise the error text is shown.
            if (finished && spaceInfo != null && spaceInfo.satellites.size() > 0) {
                int alertTheme = EpgManager.getInstance(activity).getAlertDialogTheme();
                AlertController.AlertParams params = new AlertController.AlertParams(new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, alertTheme)));
                params.mTitle = params.mContext.getText(R.string.menu_freespace_title);
                StringBuilder sb = new StringBuilder();
                // Writes one line per entry as size, " / ", name and label. Null entries are
                // skipped.
                for (StorageInfo info : spaceInfo.satellites) {
                    if (info != null)
                        sb.append(info.size + " / " + info.name + " " + info.label + "\n");
                }
                params.mMessage = sb.toString();
                params.mPositiveButtonText = activity.getString(R.string.close);
                params.mPositiveButtonListener = null;
                AlertDialog dialog = new AlertDialog(params.mContext, alertTheme);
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
                dialog.show();
            } else {
                int alertTheme = EpgManager.getInstance(activity).getAlertDialogTheme();
                AlertController.AlertParams params = new AlertController.AlertParams(new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, alertTheme)));
                params.mTitle = params.mContext.getText(R.string.menu_freespace_title);
                params.mMessage = params.mContext.getText(R.string.menu_freespace_error);
                params.mPositiveButtonText = activity.getString(R.string.close);
                params.mPositiveButtonListener = null;

                AlertDialog dialog = new AlertDialog(params.mContext, alertTheme);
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
                dialog.show();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Must be set before execute for the list to show, and null leads to the error alert.
     */
    public void setSpaceInfo(NetworkInfo2 info) {
        this.spaceInfo = info;
    }

}
