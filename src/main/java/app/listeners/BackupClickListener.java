/*
 * Clicking the admin settings entry this listener is attached to asks the EpgManager bound to the
 * fragment's activity to import, with the flag set to true.
 */
package app.listeners;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class BackupClickListener implements Preference.OnPreferenceClickListener{

	public final SettingsActivity.AdminPreferenceFragment fragment;

	public BackupClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onPreferenceClick(Preference preference) {
		EpgManager.getInstance((Context) fragment.getActivity()).askImport(fragment.getActivity(), true);
		// Returning false leaves the click unconsumed, so the preference's default click handling
		// still runs.
		return false;
	}
}
