/*
 * Shows the free-space result in a dialog once the query that fills spaceInfo has run.
 * setSpaceInfo must store the data before execute is called. When the task finished with at least
 * one disk, the dialog lists each disk; any other state shows an error dialog. Exceptions from
 * building or showing the dialog are swallowed.
 */
package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;
import app.model2.NetworkInfo2;
import app.model2.StorageInfo;
import de.zenrotec.dreamepg.free.R;

public class FreeSpaceTask extends BaseTask {

    /**
     * Stays null until setSpaceInfo is called, and null then leads to the error dialog.
     */
    public NetworkInfo2 spaceInfo;

    public FreeSpaceTask(String name, TaskPriority priority) {
        super(name, priority);
    }

    @Override
    public void execute(Activity activity) {
        try {
            // finished is checked first, so disk data stored for an unfinished run is not shown.
            if (finished && spaceInfo != null && spaceInfo.disks.size() > 0) {
                int alertTheme = EpgManager.getInstance(activity).getAlertDialogTheme();
                AlertDialog.Builder params = new AlertDialog.Builder(activity, alertTheme);
                params.setTitle(params.getContext().getText(R.string.menu_freespace_title));
                StringBuilder sb = new StringBuilder();
                for (StorageInfo info : spaceInfo.disks) {
                    // Null entries are skipped. A list holding only nulls still passes the size
                    // check and gives a dialog with an empty message.
                    if (info != null)
                        sb.append(info.size + " / " + info.name + " " + info.label + "\n");
                }
                params.setMessage(sb.toString());
                params.setPositiveButton(activity.getString(R.string.close), null);
                AlertDialog dialog = params.create();
                dialog.show();
            } else {
                int alertTheme = EpgManager.getInstance(activity).getAlertDialogTheme();
                AlertDialog.Builder params = new AlertDialog.Builder(activity, alertTheme);
                params.setTitle(params.getContext().getText(R.string.menu_freespace_title));
                params.setMessage(params.getContext().getText(R.string.menu_freespace_error));
                params.setPositiveButton(activity.getString(R.string.close), null);

                AlertDialog dialog = params.create();
                dialog.show();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    public void setSpaceInfo(NetworkInfo2 info) {
        this.spaceInfo = info;
    }

}
