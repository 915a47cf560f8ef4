/*
 * Forwards the new alarm preference value to EpgManager listeners as an ALARM_CHANGED_CHECK
 * notification and stores nothing itself.
 */
package app.listeners;

import android.content.Context;
import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class AlarmChangedListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.AdminPreferenceFragment fragment;

    public AlarmChangedListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        EpgManager.getInstance((Context) fragment.getActivity()).notifyListeners("ALARM_CHANGED_CHECK",value);
        // Returning true lets the preference persist the value on its own.
        return true;
    }
}
