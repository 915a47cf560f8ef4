/*
 * Preference change handler for the alarm interval. It sends the new value to EpgManager listeners
 * under ALARM_CHANGED_INTERVAL, refreshes the preference summary and accepts the change.
 */
package app.listeners;

import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class AlarmIntervalChangeListener implements Preference.OnPreferenceChangeListener {
    private final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public AlarmIntervalChangeListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
        EpgManager.fixPreferenceClick(arg0);
        EpgManager.getInstance(fragment.getActivity()).notifyListeners("ALARM_CHANGED_INTERVAL",
                arg1);
        SettingsActivity.updateSummary(arg0, arg1);
        // Returning true lets the preference store the new value.
        return true;
    }
}
