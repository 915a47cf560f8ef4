/*
 * Saves a picked theme colour for the light or dark variant, depending on the active profile's
 * theme, applies it to the settings fragment, and asks the activity to restart.
 */
package app.listeners;

import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class ThemeColorListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeColorListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Only Integer values are stored and applied; any other value still leads to the restart
        // request below.
        if (value instanceof Integer) {
            Preferences ph = Preferences.getInstance(this.fragment.getActivity());
            String key = ph.toProfileKey("theme_id");

            // When no theme_id is stored, the default "light" is used, so the colour is saved as
            // theme_color_light.
            if (ph.getPrefs().getString(key, "light").startsWith("light")) {
                Preferences.getInstance(this.fragment.getActivity()).putProfileInt("theme_color_light", (Integer) value);
            } else {
                Preferences.getInstance(this.fragment.getActivity()).putProfileInt("theme_color_dark", (Integer) value);
            }
            SettingsActivity.MiscPreferenceFragment.applyThemeColor(fragment, value);
        }
        EpgManager.getInstance(this.fragment.getActivity()).notifyListeners("RESTART_ACTIVITY", null);
        // Returning false stops the framework from storing the value a second time.
        return false;
    }
}
