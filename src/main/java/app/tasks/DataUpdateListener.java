/*
 * Click listener for the neutral button of the data-update prompt that queues a fresh data update
 * and a completion task through the TaskManager singleton, using the source service of the task
 * that raised the prompt.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;

public class DataUpdateListener implements DialogInterface.OnClickListener {

    public final DataUpdateTask task;
    public final Activity activity;

    public DataUpdateListener(final DataUpdateTask task, final Activity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The new task reuses only the source; its flags (not silent, show result, foreground, no
        // restart, no dialog) mean it will not raise this prompt again when executed.
        TaskManager.getInstance(activity).addTask(new DataUpdateTask("Data update", BaseTask.TaskPriority.NORMAL, task.source, false, true, false, false, false));
        // Queued after the update task, both at NORMAL priority.
        TaskManager.getInstance(activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", BaseTask.TaskPriority.NORMAL, false, -1));
    }

}
