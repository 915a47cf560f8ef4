/*
 * Starts a data update when clicked, for a BaseEventAdapter. It adds a normal-priority
 * DataUpdateTask for the stored feed to the activity's TaskManager, followed by a
 * DataUpdateFinishedTask. The owner adapter given to the constructor is not kept.
 */
package app.epg.list;

import android.app.Activity;
import android.view.View;

import app.model2.Service2;
import app.tasks.BaseTask;
import app.tasks.DataUpdateFinishedTask;
import app.tasks.DataUpdateTask;
import app.tasks.TaskManager;

public class DataUpdateClickListenerX implements View.OnClickListener
{
	public final Activity activity;

	public final Service2 feed;

	public DataUpdateClickListenerX(final BaseEventAdapter owner, final Activity activity, final Service2 feed)
	{
		this.activity = activity;
		this.feed = feed;
	}

	public void onClick(View view)
	{
		TaskManager.getInstance(this.activity).addTask(new DataUpdateTask("Data update", BaseTask.TaskPriority.NORMAL, this.feed, false, false, false, true, true));
		TaskManager.getInstance(this.activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", BaseTask.TaskPriority.NORMAL, false, -1));
	}
}
