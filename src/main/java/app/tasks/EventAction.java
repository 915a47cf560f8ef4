/*
 * Wraps a DreamFragment reference fixed at construction, with no execute behaviour of its own.
 */
package app.tasks;

import app.backup.DreamFragment;

public class EventAction extends BaseTask
{

	public final DreamFragment event;

	public EventAction(String command, TaskPriority priority, DreamFragment event)
	{
		super(command, priority);
		this.event = event;
	}

	public DreamFragment getEvent()
	{
		return this.event;
	}
}
