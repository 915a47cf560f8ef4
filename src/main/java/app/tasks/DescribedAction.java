/*
 * Holds a description together with enabled and visible flags for a task. Description and enabled
 * are public and mutable after construction, while visible is fixed once the object is built.
 */
package app.tasks;

public class DescribedAction extends BaseTask
{
	/**
	 * The null initializer is always replaced by the constructor argument, which may itself be
	 * null.
	 */
	public String description = null;

	public boolean enabled;
	public final boolean visible;

	public DescribedAction(String command, TaskPriority priority, boolean enabled, String description, boolean visible)
	{
		super(command, priority);
		this.enabled = enabled;
		this.description = description;
		this.visible = visible;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
