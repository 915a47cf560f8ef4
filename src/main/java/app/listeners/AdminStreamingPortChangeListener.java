/*
 * Copies a new streaming port into the current profile's movie streaming port. It does so only
 * while that port is still "80" and internal HTTPS is off, then recreates the activity.
 */
package app.listeners;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class AdminStreamingPortChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminStreamingPortChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String portStrMov = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_port_streaming_movie"), "");
        // An unset movie port reads as "", not "80", so it is not overwritten. Neither is a stored
        // "8001" or any port while HTTPS is on.
        if ("80".equals(portStrMov) && !Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_https_internal"), false)) {
            Preferences.peekInstance().putProfileString("edittext_port_streaming_movie", (String)value);
            fragment.getActivity().recreate();
        }
        return true;
    }
}
