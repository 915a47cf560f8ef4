/*
 * Dialog click handler that queues a high-priority PowerCommandTask with the power level fixed at
 * construction. It ignores the clicked id.
 */
package app.listeners;

import android.content.DialogInterface;

import app.tasks.BaseTask;
import app.tasks.PowerCommandTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;

public class PowerChangeListener implements DialogInterface.OnClickListener
{
    private final MainActivity activity;
    /**
     * Power level handed to PowerCommandTask. Its meaning is defined by that task.
     */
    private final int          powerLevel;

    public PowerChangeListener(final MainActivity activity, final int powerLevel) {
        this.activity = activity;
        this.powerLevel = powerLevel;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id)
    {
        final TaskManager tm = TaskManager.getInstance(activity);
        final PowerCommandTask task = new PowerCommandTask("Change power",
                BaseTask.TaskPriority.HIGH, powerLevel);
        // The task is only queued here, and TaskManager decides when it runs.
        tm.addTask(task);
    }
}
