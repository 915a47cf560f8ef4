/*
 * Stores whether the overview should show only prime time, then tells EPG listeners that
 * time-based data changed so they can rebuild.
 */
package app.listeners;

import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class OverviewPrimeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public OverviewPrimeListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // The value must arrive as a Boolean and is saved under check_overview_onlyprime for the
        // active profile.
        Preferences.getInstance(fragment.getActivity()).putProfileBoolean("check_overview_onlyprime", (Boolean) value);
        EpgManager.getInstance(fragment.getActivity()).notifyListeners("TIME_DATALIST_CHANGED", value);

        // Returning true lets the framework keep the checkbox state as well.
        return true;
    }
}
