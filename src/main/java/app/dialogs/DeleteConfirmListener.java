/*
 * Handles the OK button of DataDeleteDialog: it shows a progress dialog, copies all nine checkbox
 * states into a new DeleteDataTask and executes it, and the task later dismisses that progress
 * dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import de.zenrotec.dreamepg.free.R;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DataDeleteDialog owner;
    public final Activity activity;

    public DeleteConfirmListener(DataDeleteDialog owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Arguments follow the constructor order, so piconCheck comes before folderCheck, which
        // feeds deleteEpg.
        DataDeleteDialog.DeleteDataTask task = this.owner.new DeleteDataTask(activity, owner, ProgressDialog.show(activity, owner.getHostActivity().getString(R.string.please_wait), owner.getHostActivity().getString(R.string.deleting_data)), owner.timerCheck.isChecked(), owner.movieCheck.isChecked(), owner.piconCheck.isChecked(), owner.folderCheck.isChecked(), owner.coverCheck.isChecked(), owner.searchHistoryCheck.isChecked(), owner.bouquetCheck.isChecked(), owner.providerCheck.isChecked(), owner.locationCheck.isChecked());
        task.execute();
    }
}
