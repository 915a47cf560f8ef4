/*
 * Stores the new autotimer on/off value in the current profile. It then notifies EpgManager
 * listeners with AUTOTIMER_USE_CHANGED and no payload.
 */
package app.listeners;

import android.content.Context;
import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class AutotimerChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.TimerPreferenceFragment fragment;

    public AutotimerChangeListener(SettingsActivity.TimerPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        Preferences.getInstance(fragment.getActivity()).putProfileBoolean("check_autotimer", (Boolean) value);
        // The notification carries no value, so it is sent only after the new setting is stored,
        // where listeners can read it.
        EpgManager.getInstance((Context) fragment.getActivity()).notifyListeners("AUTOTIMER_USE_CHANGED", (Object) null);
        return true;
    }
}
