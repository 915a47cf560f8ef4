/*
 * Dialog confirm handler that queues delete tasks on the TaskManager for each selected recording
 * and then ends the helper's action. With a TimerItem filter, each file also gets a timer delete
 * built from the filter's comment, begin and end dates and service name.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.MovieDeleteAction;
import app.tasks.TaskManager;
import app.tasks.TimerDeleteAction;
import app.listeners2.TimerItem;

import de.zenrotec.dreamepg.MainActivity;

import java.util.List;
import java.util.UUID;

public class DeleteTimersMoviesListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final List files;
	public final TimerItem filter;
	public final DreamFragment helper;

	public DeleteTimersMoviesListener(MainActivity activity, List files, TimerItem filter, DreamFragment fragmentHelper) {
		this.activity = activity;
		this.files = files;
		this.filter = filter;
		this.helper = fragmentHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The raw list is cast per element, so an element that is not an EpgEvent throws
		// ClassCastException.
		for (EpgEvent file : (List<EpgEvent>) files) {
			if (filter != null) {
				EpgEvent timer = new EpgEvent();
				timer.setServiceRef(filter.getComment());
				timer.setStartTime(filter.beginDate);
				timer.setEndTime(filter.endDate);
				timer.setName(filter.serviceName);
				// With a filter, one timer delete is queued per file, so three files queue three
				// timer deletes and three movie deletes; random UUIDs keep the task names
				// distinct.
				TaskManager.getInstance(activity).addTask(new TimerDeleteAction("Delete timer " + UUID.randomUUID().toString(), BaseTask.TaskPriority.NORMAL_BEFORE, timer, false));
				// The last argument is true only when more than one file is selected, so a single
				// file passes false.
				TaskManager.getInstance(activity).addTask(
						new MovieDeleteAction("Delete movie " + UUID.randomUUID().toString(), BaseTask.TaskPriority.NORMAL_BEFORE, file.path, file.getDisplayName(), files.size() > 1));
			} else {
				TaskManager.getInstance(activity).addTask(
						new MovieDeleteAction("Delete movie " + UUID.randomUUID().toString(), BaseTask.TaskPriority.NORMAL_BEFORE, file.path, file.getDisplayName(), files.size() > 1));
			}
		}

		// Called once, after the loop has queued every task.
		helper.finishAction();
	}
}
