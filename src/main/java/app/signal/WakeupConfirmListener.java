/*
 * Handles the yes answer of the standby dialog. It queues a wakeup PowerCommandTask with argument
 * 0 and restarts signal polling at 1000 ms through the owning runnable's fragment.
 */
package app.signal;

import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.tasks.BaseTask;
import app.tasks.PowerCommandTask;
import app.tasks.TaskManager;

public class WakeupConfirmListener implements DialogInterface.OnClickListener {
    final private StandbyDialogRunnable owner;

    public WakeupConfirmListener(final StandbyDialogRunnable runnable) {
        owner = runnable;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The task goes through the shared TaskManager of DreamFragment.mainActivity, in normal
        // priority order with other queued tasks.
        TaskManager.getInstance(DreamFragment.mainActivity).addTask(new PowerCommandTask("Wakeup", BaseTask.TaskPriority.NORMAL, 0));
        owner.fragment.startPolling(1000);
    }
}
