/*
 * Handles the Add button of the recording-path dialog. It first stores the symlink, subdirectory
 * and auto-update checkbox states as profile preferences, then makes sure the typed path starts
 * with a slash. Finally it either registers the path at once through EpgManager or starts a
 * background location search. The path is read from the owner's edit field and copied into the
 * static RecordingPathDialog2.lastPath, which the other classes read.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import app.util.Strings;
import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.DescribedAction;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

public class AddPathClickListener implements DialogInterface.OnClickListener {

	public final RecordingPathDialog2 owner;

	public final View view;

	public final CheckBox autoUpdateBox;

	public AddPathClickListener(final RecordingPathDialog2 _owner, final View _view,
			final CheckBox _autoUpdateBox) {
		this.owner = _owner;

		this.view = _view;

		this.autoUpdateBox = _autoUpdateBox;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Both checkboxes are looked up in the view passed to the constructor, so that view must
		// contain these ids.
		final CheckBox followSymlinks = (CheckBox) this.view.findViewById(R.id.checkBoxSymlinks);
		final CheckBox includeSubdirs = (CheckBox) this.view.findViewById(R.id.checkBoxSubdirs);
		Preferences.getInstance(this.owner.getHostActivity()).putProfileBoolean(
				"follow_symlinks", followSymlinks.isChecked());
		Preferences.getInstance(this.owner.getHostActivity()).putProfileBoolean(
				"include_subdirs", includeSubdirs.isChecked());
		Preferences.getInstance(this.owner.getHostActivity()).putProfileBoolean(
				"check_autoupdatedirs", this.autoUpdateBox.isChecked());

		RecordingPathDialog2.lastPath = RecordingPathDialog2.getPathEdit(this.owner).getText()
				.toString();

		// Example: typing "hdd/movie" rewrites the field to "/hdd/movie" and reads it again, so
		// lastPath and the later reads of the field agree.
		if (!RecordingPathDialog2.lastPath.startsWith("/")) {
			RecordingPathDialog2.getPathEdit(this.owner).setText(
					Strings.builderOf("/").append(RecordingPathDialog2.lastPath).toString());

			RecordingPathDialog2.lastPath = RecordingPathDialog2.getPathEdit(this.owner).getText()
					.toString();
		}
		// With both options off, no task is queued: the path is added with addExcludedPath,
		// locations are refreshed with updateLocations(false), and listeners are told
		// LOCATIONS_FOLDER_FINISHED right away.
		if (!followSymlinks.isChecked() && !includeSubdirs.isChecked()) {
			EpgManager.getInstance(this.owner.getHostActivity()).addExcludedPath(
					RecordingPathDialog2.getPathEdit(this.owner).getText().toString());
			EpgManager.getInstance(this.owner.getHostActivity()).updateLocations(false);
			EpgManager.getInstance(this.owner.getHostActivity()).notifyListeners("LOCATIONS_FOLDER_FINISHED",
					Integer.valueOf(1));
		} else {
			final Preferences prefs = Preferences.getInstance(this.owner.getActivity());
			// The ftp_disabled key defaults to false when absent, so the task branch runs unless
			// the flag was set.
			if (prefs
					.getPrefs()
					.getBoolean(prefs.toProfileKey("ftp_disabled"), false)) {

				// Display warning
				final Activity activity = this.owner.getHostActivity();
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
						Strings.dialogTheme(this.owner)).setTitle(R.string.ftp_recommended)
						.setMessage(this.owner.getResources().getText(R.string.folder_ftp_disabled))
						.setNeutralButton(R.string.ok, new DismissDialogClickListener(this));
				// Any failure while showing the warning is swallowed, and nothing else is done in
				// this branch.
				try {
					builder.create().show();
				} catch (final Exception e) {
				}
			} else {
				EpgManager.getInstance(this.owner.getHostActivity()).notifyListeners("LOCATIONS_DATA_SEARCH_STARTED",
						null);
				// The queued action carries the normalised path, read again from the edit field
				// after the slash fix.
				final DescribedAction action = new DescribedAction("Location Update FTP",
						BaseTask.TaskPriority.NORMAL_BEFORE, false, RecordingPathDialog2.getPathEdit(this.owner)
								.getText().toString(), false);
				TaskManager.getInstance(this.owner.getHostActivity()).addTask(action);
			}
		}
	}

}
