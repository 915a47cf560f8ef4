/*
 * Applies the result of renaming a recording. On success it shows a toast with the new name,
 * queues a MovieUpdateAction for the directory of the old path and notifies MOVIE_RENAMED. On
 * failure it shows a fixed themed dialog. Path and old name are stored only for the getters.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

public class MovieRenameAction extends BaseTask
{
	public String path;
	public String oldPath;
	public String newName;
	public String oldName;

	public MovieRenameAction(final String command, final TaskPriority priority, final String path, final String oldPath, final String oldName, final String newName)
	{
		super(command, priority);
		this.path = path;
		this.oldPath = oldPath;
		this.newName = newName;
		this.oldName = oldName;
	}

	@Override
	public void execute(final Activity activity)
	{
		if (finished)
		{
			showMessage(activity, MessageFormat.format(activity.getString(R.string.movie_renamed_toast), newName));

			// Keeps everything up to and including the last slash. For example,
			// "/media/hdd/movie/a.ts" gives "/media/hdd/movie/". A path without a slash gives "",
			// because lastIndexOf returns -1.
			String currentDir = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);

			String toUpdate = currentDir;
			// The result is cut from the first slash onward. "hdd/movie/a.ts" gives "hdd/movie/",
			// which becomes "/movie/". A value that already starts with a slash is unchanged.
			if (currentDir.contains("/"))
			{
				toUpdate = currentDir.substring(currentDir.indexOf("/"));
			}

			// The refresh targets the directory of oldPath, not the new path, with forced false.
			TaskManager.getInstance(activity).addTask(new MovieUpdateAction("Movie update source", TaskPriority.NORMAL, toUpdate, false));
			EpgManager.getInstance(activity).notifyListeners("MOVIE_RENAMED", (Object) newName);
		}
		else
		{
			// The failure dialog uses the configured theme. Its text is
			// fixed and does not include detail.
			int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
			AlertDialog.Builder p = new AlertDialog.Builder(activity, theme);
			p.setTitle(p.getContext().getText(R.string.movie_rename_failed_title));
			p.setMessage(activity.getString(R.string.movie_rename_failed));
			p.setPositiveButton(activity.getString(R.string.close), null);
			AlertDialog alertDialog = p.create();

			try
			{
				// Showing the dialog can fail if the activity window is gone, and that exception
				// is swallowed here.
				alertDialog.show();
			}
			catch (Exception e)
			{
				// failures to show the dialog are ignored
			}
		}
	}

	public String getPath()
	{
		return path;
	}

	public String getNewName()
	{
		return newName;
	}

	public String getOldPath()
	{
		return oldPath;
	}

	public String getOldName()
	{
		return oldName;
	}
}
