/*
 * Builds an alert dialog that asks for a custom download folder, prefilled from the profile's
 * custom_download_path preference. OK goes to CustomFolderOkListener and Cancel goes to
 * CancelDialogListener. The public fields are not read here but in CustomFolderOkListener, so the
 * caller must set them before OK is pressed; path must be non-null there.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog.Builder;
import android.view.View;
import android.widget.EditText;

import app.listeners.Preferences;
import app.util.Strings;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

public class CustomFolderDialog extends BaseDialogFragment {
	public MainActivity mainActivity;
	public Long folderSize;
	public String path;
	public String sourceUrl;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialog = Strings.inflate(this, R.layout.fragment_dialog_customfolder, null);
		EditText pathInput = dialog.findViewById(R.id.editTextNewName);

		Preferences prefs = Preferences.peekInstance();
		// The value is read under the profile-qualified form of the key; if nothing is stored, the
		// field starts empty.
		String key = prefs.toProfileKey("custom_download_path");

		pathInput.setText(prefs.getPrefs().getString(key, ""));

		Builder builder = new Builder(getHostActivity(), Strings.getDialogTheme(this));
		builder.setTitle(R.string.custom_folder_name);
		builder.setView(dialog);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.ok, new CustomFolderOkListener(this, pathInput));

		builder.setNegativeButton(R.string.cancel, new CancelDialogListener(this));

		return builder.create();
	}
}
