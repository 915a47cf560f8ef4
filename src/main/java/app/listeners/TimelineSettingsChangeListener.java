/*
 * The new value must be a Boolean, or the cast throws before anything is stored or sent. Storing
 * comes before the notification, and returning true lets the preference persist it as well.
 */
package app.listeners;

import android.content.Context;
import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

/**
 * Stores the new value and forwards it to EpgManager listeners; the summary is not updated.
 */
public class TimelineSettingsChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineSettingsChangeListener(SettingsActivity.TimelinePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        Preferences.getInstance(fragment.getActivity()).putProfileBoolean("timeline_desc", (Boolean) value);
        EpgManager.getInstance((Context) fragment.getActivity()).notifyListeners("TIMELINE_SETTINGS_CHANGED", value);
        return true;
    }
}
