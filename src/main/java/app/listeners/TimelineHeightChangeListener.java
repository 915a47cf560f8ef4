package app.listeners;

import android.content.Context;
import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

/**
 * Sends the new timeline row height to EpgManager listeners.
 */
public class TimelineHeightChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineHeightChangeListener(SettingsActivity.TimelinePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Parses the String value to an Integer; text that is not a number throws. It is stored
        // first, since the view's re-initialisation reads it back.
        Preferences.getInstance(fragment.getActivity()).putProfileString("timeline_height", (String) value);
        EpgManager.getInstance((Context) fragment.getActivity()).notifyListeners("TIMELINE_HEIGHT_CHANGED",Integer.valueOf((String)value));
        SettingsActivity.updateSummary(preference, value);
        return true;
    }
}
