/*
 * Dialog confirm handler that moves each selected recording into the trash directory by queueing a
 * MovieDeleteTask per file, then ends the helper's action once. When a TimerItem filter is set,
 * each file also queues a timer delete built from the filter's comment, begin and end dates and
 * service name.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.MovieDeleteTask;
import app.tasks.TaskManager;
import app.tasks.TimerDeleteAction;
import app.listeners2.TimerItem;

import de.zenrotec.dreamepg.MainActivity;

import java.util.List;
import java.util.UUID;

public class MoveToTrashClickListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final List files;
	public final TimerItem filter;
	public final DreamFragment helper;

	public MoveToTrashClickListener(MainActivity activity, List files, TimerItem filter, DreamFragment fragmentHelper) {
		this.activity = activity;
		this.files = files;
		this.filter = filter;
		this.helper = fragmentHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Elements of the raw list are cast to EpgEvent, so any other type throws
		// ClassCastException.
		for (EpgEvent file : (List<EpgEvent>) files) {
			if (filter != null) {
				EpgEvent timer = new EpgEvent();
				timer.setServiceRef(filter.getComment());
				timer.setStartTime(filter.beginDate);
				timer.setEndTime(filter.endDate);
				timer.setName(filter.serviceName);
				TaskManager.getInstance(activity).addTask(new TimerDeleteAction("Delete timer " + UUID.randomUUID().toString(), BaseTask.TaskPriority.NORMAL_BEFORE, timer, false));
				// The file's imageUrl serves as the source path and in the task name, and the
				// trash directory is fetched with the flag true for every task.
				TaskManager.getInstance(activity).addTask(
						new MovieDeleteTask("Move file to trash " + file.imageUrl, BaseTask.TaskPriority.NORMAL_BEFORE, file.imageUrl, EpgManager.getInstance((Context) activity).getTrashDir(true), file.getDisplayName(),
								null, null, file));
			} else {
				TaskManager.getInstance(activity).addTask(
						new MovieDeleteTask("Move file to trash " + file.imageUrl, BaseTask.TaskPriority.NORMAL_BEFORE, file.imageUrl, EpgManager.getInstance((Context) activity).getTrashDir(true), file.getDisplayName(),
								null, null, file));
			}
		}

		// Runs once, after every task has been queued.
		helper.finishAction();
	}
}
