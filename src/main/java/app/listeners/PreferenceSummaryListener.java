/*
 * Shows each new value as the preference summary through SettingsActivity.updateSummary and always
 * returns true, so the preference stores the value.
 */
package app.listeners;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        SettingsActivity.updateSummary(preference, value);
        return true;
    }
}
