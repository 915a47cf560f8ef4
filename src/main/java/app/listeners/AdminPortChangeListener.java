/*
 * Switches the current profile's internal port between 80 and 443 when a boolean admin toggle
 * changes, but only if the port still holds the other default. Turning it on moves 80 to 443, and
 * turning it off moves 443 to 80. Any other port is left alone, and the activity is recreated only
 * after a write.
 */
package app.listeners;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class AdminPortChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminPortChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Any value other than Boolean true, including false, takes the else branch.
        if (value.equals(true)) {
            // An unset port counts as 80 here, so switching on with nothing stored writes 443.
            String portInt = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_port_internal"), "80");
            if ("80".equals(portInt)) {
                Preferences.peekInstance().putProfileString("edittext_port_internal", "443");
                fragment.getActivity().recreate();
            }
        } else {
            // Here an unset port counts as 443, so switching off with nothing stored writes 80.
            String portInt = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_port_internal"), "443");
            if ("443".equals(portInt)) {
                Preferences.peekInstance().putProfileString("edittext_port_internal", "80");
                fragment.getActivity().recreate();
            }
        }
        return true;
    }
}
