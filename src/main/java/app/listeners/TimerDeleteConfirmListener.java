/*
 * On confirmation, queues one TimerDeleteAction per timer with TaskManager and then calls
 * finishAction on the done callback. The deletes run later, in the tasks.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.TimerDeleteAction;

import de.zenrotec.dreamepg.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class TimerDeleteConfirmListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;
    private final List timers;
    private final DreamFragment doneCallback;

    public TimerDeleteConfirmListener(MainActivity activity, List timers, DreamFragment doneCallback) {
        this.activity = activity;
        this.timers = timers;
        this.doneCallback = doneCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // An empty list queues nothing and still calls finishAction.
        Iterator iterator = timers.iterator();

        while(iterator.hasNext()) {
            EpgEvent timer = (EpgEvent)iterator.next();
            TaskManager taskManager = TaskManager.getInstance(activity);
            // Each task name gets a fresh random UUID, so names differ from task to task even for
            // equal timers. The last flag is true only when the list holds more than one timer.
            BaseTask task = new TimerDeleteAction("Delete timer " + UUID.randomUUID().toString(), BaseTask.TaskPriority.NORMAL_BEFORE, timer,timers.size() > 1);
            taskManager.addTask(task);
        }

        doneCallback.finishAction();
    }
}
