/*
 * Dialog button handler that queues a new data update for the clicked task's source, then a
 * data-update-finished task, on the activity's task manager. It ignores which button was pressed.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;

public class UpdateClickListener implements DialogInterface.OnClickListener {

    public final DataUpdateTask task;
    public final Activity activity;

    public UpdateClickListener(final DataUpdateTask task, final Activity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        TaskManager.getInstance(this.activity).addTask(
                new DataUpdateTask("Data update", BaseTask.TaskPriority.NORMAL, this.task.source, true, false, false, false, false));
        // Added after the update task, at the same normal priority.
        TaskManager.getInstance(this.activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", BaseTask.TaskPriority.NORMAL, false, -1));
    }
}
