/*
 * Preference click handler that rebuilds the timezone entries of the ListPreference it was given,
 * which need not be the clicked preference, and returns false so the framework's click handling
 * continues.
 */
package app.listeners;

import android.preference.ListPreference;
import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class ListPreferenceClickListener implements Preference.OnPreferenceClickListener {
	public final ListPreference preference;

	public ListPreferenceClickListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment, ListPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference clicked) {
		SettingsActivity.AdminPreferenceFragment.setupTimezoneEntries(preference);
		return false;
	}
}
