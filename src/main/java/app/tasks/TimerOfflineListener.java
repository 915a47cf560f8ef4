/*
 * Positive-button listener for the offline-timer question that calls offlineTimer on the
 * originating task with the stored activity, saving the timer locally.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;

public class TimerOfflineListener implements DialogInterface.OnClickListener {

    public final TimerAddTask timerTask;
    public final Activity activity;

    public TimerOfflineListener(final TimerAddTask task, final Activity activity) {
        this.timerTask = task;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        timerTask.offlineTimer(activity);
    }

}
