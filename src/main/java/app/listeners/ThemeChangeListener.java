/*
 * Applies a chosen theme variant by storing the full value and a base theme derived from its
 * prefix, then clears both custom theme colours and asks the activity to restart.
 */
package app.listeners;

import android.preference.Preference;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeChangeListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String val = (String) value;

        Preferences.peekInstance().putProfileString("theme_id_type", val);

        // The base theme is derived from the prefix: "amoled_x" becomes amoled, anything starting
        // with light becomes light, and every other value becomes dark.
        if (val.startsWith("light")) {
            Preferences.peekInstance().putProfileString("theme_id", "light");
        } else {
            if (val.startsWith("amoled")) {
                Preferences.peekInstance().putProfileString("theme_id", "amoled");
            } else {
                Preferences.peekInstance().putProfileString("theme_id", "dark");
            }
        }
        // Both stored colours are removed, so the new theme starts with no custom colour from
        // either the light or dark variant.
        Preferences.getInstance(this.fragment.getActivity()).removeProfileKey("theme_color_light");
        Preferences.getInstance(this.fragment.getActivity()).removeProfileKey("theme_color_dark");

        EpgManager.getInstance(this.fragment.getActivity()).notifyListeners("RESTART_ACTIVITY", null);
        // Returning false keeps the framework from saving the value itself, since it was already
        // stored in the active profile.
        return false;
    }
}
