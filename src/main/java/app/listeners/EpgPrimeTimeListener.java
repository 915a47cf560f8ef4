/*
 * Saves a changed prime-time setting into the active profile, tells EPG listeners that time-based
 * data changed, and updates the preference summary to show the new value.
 */
package app.listeners;

import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class EpgPrimeTimeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public EpgPrimeTimeListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // The new value must arrive as a Long; it is stored under prime_time for the current
        // profile.
        Preferences.getInstance(fragment.getActivity()).putProfileLong("prime_time", (Long) value);
        EpgManager.getInstance(fragment.getActivity()).notifyListeners("TIME_DATALIST_CHANGED", value);
        SettingsActivity.updateSummary(preference, value);
        // Returning true lets the preference framework also keep the new value.
        return true;
    }
}
