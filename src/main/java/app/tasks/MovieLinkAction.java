/*
 * Carries flags, and optionally a path and name, for a movie link task. Its only behaviour is to
 * send the timer refresh notifications when refresh is set. That happens whether or not the task
 * finished.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;
import app.listeners2.TimerFragment;

public class MovieLinkAction extends BaseTask
{
	public String path;
	public String name;
	public boolean enabled;
	public boolean visible;
	public boolean refresh;

	/**
	 * This constructor leaves path and name null.
	 */
	public MovieLinkAction(String command, TaskPriority priority, boolean enabled, boolean visible, boolean refresh)
	{
		super(command, priority);
		this.enabled = enabled;
		this.visible = visible;
		this.refresh = refresh;
	}

	/**
	 * This constructor leaves refresh false, so execute does nothing for these instances.
	 */
	public MovieLinkAction(String command, TaskPriority priority, boolean enabled, boolean visible, String path, String name)
	{
		super(command, priority);
		this.enabled = enabled;
		this.visible = visible;
		this.path = path;
		this.name = name;
	}

	@Override
	public void execute(final Activity activity)
	{
		if (this.refresh)
		{
			EpgManager.getInstance(activity).notifyListeners("DATA_UPDATE_FINISH_OTHER", (Object) "Timer");
			// Class.toString yields "class " followed by the fully qualified name, and listeners
			// receive that string.
			EpgManager.getInstance(activity).notifyListeners("REFRESH_FINISHED", (Object) TimerFragment.class.toString());
		}
	}

	public String getName4()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
