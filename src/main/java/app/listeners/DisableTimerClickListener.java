/*
 * Dialog handler that disables a batch of timers: it saves the fragment's scroll position, then
 * sets resume to "1" on each EpgEvent and queues a TimerChangedAction that gets the same object as
 * both timer arguments.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.TimerChangedAction;

import de.zenrotec.dreamepg.MainActivity;

import java.util.List;
import java.util.UUID;

public class DisableTimerClickListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final List timers;
	public final DreamFragment backend;

	public DisableTimerClickListener(MainActivity activity, DreamFragment backend, List timers) {
		this.activity = activity;
		this.backend = backend;
		this.timers = timers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		backend.savePageScroll();
		for (EpgEvent timer : (List<EpgEvent>) timers) {
			// The caller's objects are changed in place, so the list's owner sees the new value
			// too.
			timer.resume = "1";
			TaskManager.getInstance(activity).addTask(new TimerChangedAction("Disable timer " + UUID.randomUUID().toString(), BaseTask.TaskPriority.NORMAL_BEFORE, timer, timer, true, timers.size() > 1));
		}
	}
}
