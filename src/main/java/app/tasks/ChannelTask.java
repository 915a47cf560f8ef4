/*
 * Carries a Service2, its ServiceGroup, an index and an enabled flag for a channel operation, all
 * exposed through getters. Its execute shows nothing, whether or not the task finished.
 */
package app.tasks;

import android.app.Activity;

import app.model2.Service2;
import app.model2.ServiceGroup;

public class ChannelTask extends BaseTask
{

	public final int index;
	public final Service2 service;
	public final ServiceGroup channel;
	public final boolean enabled;

	public ChannelTask(String stamping, TaskPriority taskPriority, Service2 service, String id, ServiceGroup channel, int index, boolean enabled)
	{
		super(stamping, taskPriority);
		this.channel = channel;
		this.index = index;
		this.service = service;
		this.enabled = enabled;
	}

	@Override
	public void execute(Activity activity)
	{
		boolean succ = isFinished();
	}

	public ServiceGroup getChannel()
	{
		return channel;
	}

	public int getIndex()
	{
		return index;
	}

	public Service2 getService()
	{
		return service;
	}

	public boolean isEnabled()
	{
		return enabled;
	}


}
