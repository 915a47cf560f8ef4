/*
 * Handles OK in the custom folder dialog. The typed folder is saved as the profile's
 * custom_download_path before any check, so an unwritable folder is still remembered. When the
 * dialog carries a non-empty path, a background FileDownloadTask into that folder is queued if
 * EpgManager reports the folder writable. Otherwise an error dialog is shown that names the app's
 * Android/data folder.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import app.listeners.Preferences;
import app.util.Strings;
import app.enigma.web.EpgManager;
import app.tasks.BaseTask.TaskPriority;
import app.tasks.FileDownloadTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

public class CustomFolderOkListener implements OnClickListener {
	public final CustomFolderDialog fragment;
	public final EditText pathInput;

	public CustomFolderOkListener(CustomFolderDialog fragment, EditText pathInput) {
		this.fragment = fragment;
		this.pathInput = pathInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String p = pathInput.getText().toString();
		
		Preferences.peekInstance().putProfileString("custom_download_path", p);
		
		// An empty path skips the download and the error dialog; only the preference is saved.
		if (fragment.path.length() > 0) {
			String s = fragment.path;

			// Only the last path segment is kept as the file name: "/media/hdd/movie/a.ts" becomes
			// "a.ts". A path without a slash is used as is.
			if (s.contains("/"))
				s = s.substring(s.lastIndexOf("/") + 1);

			if (EpgManager.getInstance(fragment.mainActivity).checkFolderWritable(p)) {
				// The task's source URL and size come from fields the caller set on the dialog;
				// the target folder is the text the user typed.
				TaskManager.getInstance(fragment.mainActivity).addTask(
						new FileDownloadTask("Download " + s, TaskPriority.BACKGROUND, s, p, fragment.sourceUrl, fragment.folderSize, null));
			} else {
				MainActivity activity = fragment.mainActivity;
				int theme = Strings.getDialogTheme(fragment);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
				builder.setTitle(R.string.folder_access_error_title);
				builder.setMessage(MessageFormat.format(fragment.getString(R.string.folder_access_error_msg),
						"Android/data/" + fragment.getHostActivity().getApplication().getPackageName()));
				builder.setNegativeButton(R.string.close, null);
				AlertDialog alert = builder.create();

				// Any exception from show() is swallowed, so the error dialog may simply not
				// appear and the click handler does not throw.
				try {
					alert.show();
				} catch (Exception e) {
				}
			}
		}
	}
}
