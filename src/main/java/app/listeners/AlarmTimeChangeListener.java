/*
 * Preference change handler for the alarm time. It sends the new value to EpgManager listeners
 * under ALARM_CHANGED_TIME, refreshes the summary and accepts the change.
 */
package app.listeners;

import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class AlarmTimeChangeListener implements Preference.OnPreferenceChangeListener {
    private final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public AlarmTimeChangeListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference arg0, final Object arg1) {

        EpgManager.fixPreferenceClick(arg0);
        EpgManager.getInstance(fragment.getActivity()).notifyListeners("ALARM_CHANGED_TIME",
                arg1);
        SettingsActivity.updateSummary(arg0, arg1);
        // Returning true lets the preference store the new value.
        return true;
    }
}
