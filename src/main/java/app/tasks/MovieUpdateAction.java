/*
 * Describes a refresh of movie entries under a path, with forced and done flags. When the task
 * finishes it notifies DATA_UPDATE_FINISH_OTHER with the "Aufnahmen" tag. That happens whatever
 * the outcome, because onFinished does not check finished.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;

/*
 * Action used to update movie entries
 */
public class MovieUpdateAction extends BaseTask
{
	/**
	 * The false initializer is overwritten by both constructors.
	 */
	public boolean forced = false;
	public final String path;
	public boolean done;

	/**
	 * This constructor always starts with done set to false.
	 */
	public MovieUpdateAction(final String command, final TaskPriority priority, final String path, final boolean forced)
	{
        super(command, priority);
        this.path = path;
        this.forced = forced;
        this.done = false;
	}

    @Override
    public void onFinished(Context context)
    {
        EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_FINISH_OTHER", (Object) "Aufnahmen");
    }

	public String getPath()
	{
		return path;
	}

	public boolean isDone()
	{
		return done;
	}

	public boolean isForced()
	{
		return forced;
	}

	/**
	 * This constructor lets the caller preset done, unlike the four-argument one.
	 */
	public MovieUpdateAction(final String command, final TaskPriority priority, final String path, final boolean forced, final boolean done)
	{
        super(command, priority);
        this.path = path;
        this.forced = forced;
        this.done = done;
	}
}
