/*
 * Copies a newly entered admin password, unchanged, into the current profile's external and FTP
 * password settings, each only if it is still empty. It recreates the fragment's activity when at
 * least one was filled, and always accepts the change.
 */
package app.listeners;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class AdminPasswordChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminPasswordChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean changed = false;
        String passExt = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_password_external"), "");
        // A missing key reads as "", so an unset password is filled the same way as one stored
        // empty.
        if (passExt.length() == 0) {
            Preferences.peekInstance().putProfileString("edittext_password_external", (String)value);
            changed = true;
        }
        String passFtp = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_password_ftp"), "");
        if (passFtp.length() == 0) {
            Preferences.peekInstance().putProfileString("edittext_password_ftp", (String)value);
            changed = true;
        }
        // Recreation happens only after a write.
        if (changed) {
            fragment.getActivity().recreate();
        }
        return true;
    }
}
