/*
 * On confirmation, sets resume to "0" on each timer in the list and queues a TimerChangedAction
 * for it with TaskManager. It then calls finishAction on the done callback.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.TimerChangedAction;

import de.zenrotec.dreamepg.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class TimerEnableConfirmListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;
    private final List timers;
    private final DreamFragment doneCallback;

    public TimerEnableConfirmListener(MainActivity activity, List timers, DreamFragment doneCallback) {
        this.activity = activity;
        this.timers = timers;
        this.doneCallback = doneCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Iterator iterator = timers.iterator();

        while(iterator.hasNext()) {
            EpgEvent timer = (EpgEvent)iterator.next();
            // The timer object itself is changed before queueing, so the task and anything else
            // holding it see the new value.
            timer.resume = "0";
            TaskManager taskManager = TaskManager.getInstance(activity);
            // The same timer is passed as both event arguments. The last flag is true only when
            // the list holds more than one timer, and each name carries a random UUID.
            BaseTask task = new TimerChangedAction("Enable timer " + UUID.randomUUID().toString(), BaseTask.TaskPriority.NORMAL_BEFORE, timer,timer,true,timers.size() > 1);
            taskManager.addTask(task);
        }

        doneCallback.finishAction();
    }
}
