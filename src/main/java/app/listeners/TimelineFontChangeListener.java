package app.listeners;

import android.content.Context;
import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

/**
 * Sends the new timeline font size to EpgManager listeners.
 */
public class TimelineFontChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineFontChangeListener(SettingsActivity.TimelinePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // The value arrives as a String and is parsed to an Integer; text that is not a number
        // throws. It is stored first, since the view's re-initialisation reads it back.
        Preferences.getInstance(fragment.getActivity()).putProfileString("timeline_font", (String) value);
        EpgManager.getInstance((Context) fragment.getActivity()).notifyListeners("TIMELINE_FONT_CHANGED",Integer.valueOf((String)value));
        SettingsActivity.updateSummary(preference, value);
        return true;
    }
}
