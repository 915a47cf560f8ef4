/*
 * Preference click handler that opens the data delete dialog: it creates a DataDeleteDialog, hands
 * it the fragment's activity and shows it through the fragment's FragmentManager under the tag
 * fragment_datadelete_dialog.
 */
package app.listeners;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.os.Build;
import android.preference.Preference;

import app.dialogs.DataDeleteDialog;

import de.zenrotec.dreamepg.SettingsActivity;

public class DataDeleteClickListener implements Preference.OnPreferenceClickListener{

	public final SettingsActivity.AdminPreferenceFragment fragment;

	public DataDeleteClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onPreferenceClick(Preference preference) {

		FragmentManager fm = fragment.getFragmentManager();
		DataDeleteDialog dialog = new DataDeleteDialog();
		dialog.activity = fragment.getActivity();
		dialog.show(fm, "fragment_datadelete_dialog");
		// Returning false leaves the click unconsumed for the preference's own handling.
		return false;
	}

}
