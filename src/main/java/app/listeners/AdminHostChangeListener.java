package app.listeners;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class AdminHostChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminHostChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean changed = false;
        // A missing key reads as the empty string, so a setting never stored counts as empty just
        // like one stored empty.
        String hostExt = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_host_external"), "");
        if (hostExt.length() == 0) {
	    String host = (String)value;
	    if (host != null) {
                host = host.replace("http://", "").replace("https://", "");
	    }
            Preferences.peekInstance().putProfileString("edittext_host_external", host);
            changed = true;
        }
        String hostFtp = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_host_ftp"), "");
        if (hostFtp.length() == 0) {
            Preferences.peekInstance().putProfileString("edittext_host_ftp", (String)value);
            changed = true;
        }
        String hostStr = Preferences.peekInstance().getPrefs().getString(Preferences.peekInstance().toProfileKey("edittext_host_streaming"), "");
        if (hostStr.length() == 0) {
	    String host = (String)value;
	    if (host != null) {
                host = host.replace("http://", "").replace("https://", "");
	    }
            Preferences.peekInstance().putProfileString("edittext_host_streaming", host);
            changed = true;
        }
        if (changed) {
            fragment.getActivity().recreate();
        }
        // Returning true accepts the change, so the host preference itself also stores the new
        // value.
        return true;
    }
}
