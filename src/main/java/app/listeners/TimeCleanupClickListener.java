/*
 * Dialog button handler that queues an EmptyAction named "Time cleanup" at normal priority on the
 * activity's task manager, ignoring which button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

import app.tasks.BaseTask;
import app.tasks.EmptyAction;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;

public class TimeCleanupClickListener implements DialogInterface.OnClickListener
{
	public final MainActivity activity;

	public TimeCleanupClickListener(MainActivity mainActivity)
	{
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		TaskManager.getInstance(activity).addTask(new EmptyAction("Time cleanup", BaseTask.TaskPriority.NORMAL));
	}
}
