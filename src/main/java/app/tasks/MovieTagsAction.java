/*
 * Applies the result of a tag change on a recording. On success it picks a toast text from the
 * removed and added flags and the tags string, then shows it. When updateSource is set, it also
 * queues a directory refresh and notifies MOVIE_TAGS_CHANGED. On failure it shows a fixed themed
 * dialog.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

/*
 * Action used to create/update movie tags
 */
public class MovieTagsAction extends BaseTask
{
	public String path;
	public String tags;
	public boolean updateSource;
	public boolean silent;
	public boolean added;
	public boolean removed;
	public String name;

	public MovieTagsAction(final String command, final TaskPriority priority, final String path, final String name, final String tags, final boolean updateSource, final boolean silent, final boolean added, final boolean removed)
	{
		super(command, priority);
		this.path = path;
		this.tags = tags;
		this.added = added;
		this.removed = removed;
		this.updateSource = updateSource;
		this.silent = silent;
		this.name = name;
	}

	@Override
	public void execute(final Activity activity)
	{
		if (finished)
		{
			String message;
			// The removed flag takes precedence over added. If both are true, the removed message
			// is shown.
			if (removed)
			{
				message = MessageFormat.format(activity.getString(R.string.movie_tags_toast_removed), tags);
			}
			else if (added)
			{
				message = MessageFormat.format(activity.getString(R.string.movie_tags_toast_added), tags);
			}
			else
			{
				// With neither flag set, null or whitespace-only tags such as "  " mean all tags
				// were cleared, so the plain removed toast is used. Otherwise the tags are
				// formatted into the general message.
				if (tags == null || tags.trim().length() == 0)
				{
					message = activity.getString(R.string.movie_tags_removed_toast);
				}
				else
				{
					message = MessageFormat.format(activity.getString(R.string.movie_tags_toast), tags);
				}
			}

			// The duration argument is 1 unless silent is set, when it is 0.
			showMessageWithDuration(activity, message, !silent ? 1 : 0);

			if (updateSource)
			{

				// This keeps the directory including its trailing slash. For example,
				// "/hdd/movie/x.ts" gives "/hdd/movie/". If the path has no slash, the result is
				// "".
				String currentDir = path.substring(0, path.lastIndexOf("/") + 1);

				TaskManager.getInstance(activity).addTask(new MovieUpdateAction("Movie update source", TaskPriority.NORMAL, currentDir, false));
				// Listeners get the tags change only when updateSource is set. Without it, only
				// the toast appears.
				EpgManager.getInstance(activity).notifyListeners("MOVIE_TAGS_CHANGED", (Object) tags);

			}
		}
		else
		{
			// The failure dialog uses the configured theme. Its text is
			// fixed and does not include detail.
			int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
			AlertDialog.Builder p = new AlertDialog.Builder(activity, theme);
			p.setTitle(p.getContext().getText(R.string.movie_tags_failed_title));
			p.setMessage(activity.getString(R.string.movie_tags_failed));
			p.setPositiveButton(activity.getString(R.string.close), null);
			AlertDialog alertDialog = p.create();

			// This show call is not wrapped in a try block.
			alertDialog.show();
		}
	}

	public String getPath()
	{
		return path;
	}

	public String getName3()
	{
		return name;
	}

	public String getTags()
	{
		return tags;
	}


	public boolean isAdded()
	{
		return added;
	}


	public boolean isRemoved()
	{
		return removed;
	}
}
