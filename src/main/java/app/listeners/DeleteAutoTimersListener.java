/*
 * Confirms deletion of the selected autotimers by queuing one delete task per entry and then
 * signalling the fragment through finishAction. When the fragment is the autotimer editor, the
 * autotimer it is editing is also deleted and the activity navigates back.
 */
package app.listeners;

import android.content.DialogInterface;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.tasks.BaseTask;
import app.tasks.DeleteAutotimerTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;

import java.util.List;
import java.util.UUID;

public class DeleteAutoTimersListener implements DialogInterface.OnClickListener {
	/**
	 * Raw list: each element is cast to AutoTimer in onClick, so any other element type throws
	 * ClassCastException.
	 */
	public final List autoTimers;
    public final DreamFragment onDone;
    public final MainActivity activity;

    public DeleteAutoTimersListener(final MainActivity activity, final List autoTimers,
                                    final DreamFragment onDone) {
        this.activity = activity;
        this.autoTimers = autoTimers;
        this.onDone = onDone;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        for (final Object autoTimer : autoTimers) {
            // The random UUID gives each queued task a distinct name.
            TaskManager.getInstance(activity).addTask(new DeleteAutotimerTask("Delete autotimer " + UUID.randomUUID().toString(),
                    BaseTask.TaskPriority.NORMAL_BEFORE, (AutoTimer) autoTimer));
        }


        // The editor's static settings autotimer is queued for deletion as well, before the
        // activity goes back.
        if (onDone instanceof AutoTimerEditFragment) {
            TaskManager.getInstance(activity).addTask(new DeleteAutotimerTask("Delete autotimer " + UUID.randomUUID().toString(),
                    BaseTask.TaskPriority.NORMAL_BEFORE, AutoTimerEditFragment.settings));

            activity.goBack();
        }

        // Called right after the tasks are queued, not after they finish.
        onDone.finishAction();
    }
}
