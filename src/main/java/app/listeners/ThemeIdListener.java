/*
 * Stores a new theme id for the active profile and restarts the whole app so the theme takes
 * effect.
 */
package app.listeners;

import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class ThemeIdListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeIdListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String val = (String) value;

        Preferences.peekInstance().putProfileString("theme_id", val);

        EpgManager.restartApp(this.fragment.getActivity());
        // Returning false leaves storing to this method rather than the preference framework.
        return false;
    }
}
