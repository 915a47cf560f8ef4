/*
 * Dialog for adding recording paths. It fills the path field from the profile's movie directory,
 * restores the auto-update checkbox, and connects the Add button to AddPathClickListener.
 * applyAutoUpdate is reached through the static setAutoUpdateChecked. When the box is turned on,
 * it shows either an FTP warning or an auto-update info alert. The static helpers give the
 * listener classes in this package access to the path field.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.Strings;
import app.listeners.Preferences;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class RecordingPathDialog2 extends BaseDialogFragment {

	public EditText pathEdit;

	/**
	 * Static, so the last confirmed path outlives any single dialog instance; AddPathClickListener
	 * writes it.
	 */
	public static String lastPath;

	public RecordingPathDialog2() {
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final View view = Strings.inflate(this, R.layout.fragment_dialog_recordingpath_additional, null);

		this.pathEdit = (EditText) view.findViewById(R.id.editTextDefaultPath);
		String path = Preferences.peekInstance().getPrefs()
				.getString(Preferences.peekInstance().toProfileKey("edittext_movie_dir"), "/hdd/movie")
				.trim();
		// Example: a stored "/hdd/movie" is shown as "/hdd/movie/"; "/hdd/movie" is also the
		// default when the key is missing.
		if (!path.endsWith("/")) {
			path = Strings.concat(path, "/");
		}

		this.pathEdit.setText(path);

		final CheckBox autoUpdateBox = (CheckBox) view.findViewById(R.id.checkBoxKeepUpdated);
		autoUpdateBox.setChecked(Preferences.peekInstance().getPrefs()
				.getBoolean(Preferences.peekInstance().toProfileKey("check_autoupdatedirs"), false));
		autoUpdateBox.setOnCheckedChangeListener(new LocationCheckListener(this));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getHostActivity(), Strings.dialogTheme(this))
				.setTitle(R.string.update_recording_paths).setView(view).setCancelable(true)
				.setPositiveButton(R.string.add_now, new AddPathClickListener(this, view, autoUpdateBox))
				.setNegativeButton(R.string.cancel, new DismissClickListener(this));

		final AlertDialog alert = builder.create();
		return alert;
	}

	public static EditText getPathEdit(final RecordingPathDialog2 owner) {
		return owner.pathEdit;
	}

	public static void setAutoUpdateChecked(final RecordingPathDialog2 owner, final boolean isChecked) {
		owner.applyAutoUpdate(isChecked);
	}

	public final void applyAutoUpdate(final boolean isChecked) {
		// Turning the box off shows nothing and changes no state here.
		if (isChecked) {
			final Preferences prefs = Preferences.getInstance(getActivity());
			if (prefs
					.getPrefs()
					.getBoolean(prefs.toProfileKey("ftp_disabled"), false)) {

				// Display warning
				final Activity activity = getHostActivity();
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity, Strings.dialogTheme(this))
						.setTitle(R.string.ftp_recommended)
						.setMessage(getResources().getText(R.string.folder_ftp_disabled))
						.setNeutralButton(R.string.ok, new FtpWarningDismissListener(this));

				// In the warning branch, errors while showing are swallowed silently; the info
				// branch logs its errors instead.
				try {
					final AlertDialog alert = builder.create();
					alert.show();
				} catch (final Exception ex) {
				}
			} else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this.getHostActivity(), Strings.dialogTheme(this))
						.setTitle(R.string.autoupdate_dirs).setMessage(R.string.autoupdate_dirs_msg)
						.setPositiveButton(R.string.ok, new AutoUpdateOkListener(this));

				try {
					// The alert is shown later on the UI thread through ShowBuilderRunnable. Only
					// the posting is inside this try; an exception thrown while the alert is shown
					// is not caught here.
					this.getHostActivity().runOnUiThread(new ShowBuilderRunnable(this, builder));
				} catch (final Exception ex) {
					EpgManager.logError("Exception", ex);
				}
			}
		}
	}
}
