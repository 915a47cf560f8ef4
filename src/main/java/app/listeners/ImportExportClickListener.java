/*
 * Preference click handler that opens the backup dialog in backup mode with modernDialog off,
 * shown through the fragment activity's FragmentManager under tag fragment_import_export.
 */
package app.listeners;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.preference.Preference;

import app.backup.BackupDialogFragment;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class ImportExportClickListener implements Preference.OnPreferenceClickListener{

	public final SettingsActivity.AdminPreferenceFragment fragment;

	public ImportExportClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onPreferenceClick(Preference preference) {
		BackupDialogFragment dialog = new BackupDialogFragment();
		dialog.backupMode = true;
		dialog.modernDialog = false;
		Activity activity = fragment.getActivity();
		// When the fragment has no activity, the dialog falls back to the activity held by the
		// default EpgManager.
		dialog.activity = activity == null ? EpgManager.getDefaultInstance().activity : activity;
		try {
			// In that detached case this call throws, the catch swallows it and no dialog appears.
			dialog.show(fragment.getActivity().getFragmentManager(), "fragment_import_export");
		} catch (Exception e) {
		}
		return false;
	}
}
