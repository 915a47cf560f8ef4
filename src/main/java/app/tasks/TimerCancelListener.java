/*
 * Positive-button listener for the VPS failure dialog that clears the timer's live flag and adds
 * the same TimerAddTask instance back to the TaskManager. Because the task object is reused, its
 * immediate and recording values carry over to the new run.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;

public class TimerCancelListener implements DialogInterface.OnClickListener {

    public final TimerAddTask timerTask;
    public final Activity activity;

    public TimerCancelListener(final TimerAddTask task, final Activity activity) {
        this.timerTask = task;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        timerTask.timer.live = false;
        TaskManager.getInstance(activity).addTask(timerTask);
    }

}
