/*
 * When the VPS preference is switched on, shows a VpsCheckDialog for the fragment's activity;
 * switching it off shows nothing. The change is accepted either way.
 */
package app.listeners;

import android.preference.Preference;

import app.dialogs.VpsCheckDialog;

import de.zenrotec.dreamepg.SettingsActivity;

public class TimerVpsChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity.TimerPreferenceFragment fragment;

    public TimerVpsChangeListener(SettingsActivity.TimerPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // The value must be a Boolean; a null would fail when unboxed in the test below.
        Boolean val = (Boolean) value;
        if (val) {
            VpsCheckDialog vpsCheckDialog = new VpsCheckDialog();
            vpsCheckDialog.activity = fragment.getActivity();
            try {
                // Errors while showing are ignored, so the new value is still accepted.
                vpsCheckDialog.show(fragment.getFragmentManager(), "fragment_vps_dialog");
            } catch (Exception e) {
            }
        }
        return true;
    }
}
