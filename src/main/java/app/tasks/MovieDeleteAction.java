/*
 * Applies the local result of a movie removal. On success it deletes the database row for the
 * path, tells listeners, shows a message and queues two follow-up tasks. On failure it shows an
 * info dialog with detail.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

/*
 * Action used to remove a movie from the local list
 */
public class MovieDeleteAction extends BaseTask
{
	public final String path;
	public String title;
	public boolean silent;

	public MovieDeleteAction(final String command, final TaskPriority priority, final String movie, final String title, final boolean silent)
	{
		super(command, priority);
		this.path = movie;
		this.title = title;
		this.silent = silent;
	}

	@Override
	public void execute(final Activity activity)
	{
		if (finished)
		{
			// The local row is removed only after the task finished, so a failed remote operation
			// leaves the list unchanged.
			EpgManager.getInstance(activity).database.deleteMovie(path);
			EpgManager.getInstance(activity).notifyListeners("MOVIE_DELETED", (Object) null);

			// The duration argument is 1 unless silent is set, when it is 0.
			showMessageWithDuration(activity, activity.getString(R.string.movie_moved) + ": " + title, !silent ? 1 : 0);

			// This uses the six-argument constructor, so refresh stays false and that task's
			// execute sends no notifications.
			TaskManager.getInstance(activity).addTask(new MovieLinkAction("Movie Link " + title, TaskPriority.NORMAL, true, true, null, title));
			// Load trash
			TaskManager.getInstance(activity).addTask(new MovieUpdateAction("Movie Update Trash", TaskPriority.BACKGROUND, EpgManager.getInstance(activity).getTrashDir(true), false));

		}
		else
		{
			EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.move_couldnot_moved), detail, true);
		}
	}

	public String getPath()
	{
		return path;
	}
}
