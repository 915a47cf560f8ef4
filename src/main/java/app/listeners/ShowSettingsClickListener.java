/*
 * Preference click handler that makes the hosting SettingsActivity check its connection and
 * returns true, marking the click as handled.
 */
package app.listeners;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class ShowSettingsClickListener implements Preference.OnPreferenceClickListener {
	public final SettingsActivity.AdminPreferenceFragment fragment;

	public ShowSettingsClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		((SettingsActivity) fragment.getActivity()).checkConnection();
		return true;
	}
}
