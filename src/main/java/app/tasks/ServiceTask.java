/*
 * Holds an Android Service for a task. Its execute is overridden to do nothing in either outcome.
 */
package app.tasks;

import android.app.Activity;
import android.app.Service;

public class ServiceTask extends BaseTask
{

	public Service service;

	public ServiceTask(String stamping, TaskPriority taskPriority, Service service)
	{
		super(stamping, taskPriority);
		this.service = service;
	}

	@Override
	public void execute(Activity context)
	{
	}

	public Service getService()
	{
		return service;
	}
}
