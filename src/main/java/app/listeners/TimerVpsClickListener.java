/*
 * Shows a VpsCheckDialog on every click of the preference, whatever its state, under the same
 * fragment tag the change listener uses.
 */
package app.listeners;

import android.preference.Preference;

import app.dialogs.VpsCheckDialog;

import de.zenrotec.dreamepg.SettingsActivity;

public class TimerVpsClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsActivity.TimerPreferenceFragment fragment;

    public TimerVpsClickListener(SettingsActivity.TimerPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        VpsCheckDialog vpsCheckDialog = new VpsCheckDialog();
        vpsCheckDialog.activity = fragment.getActivity();
        // A failure to show is swallowed and the click still counts as handled.
        try {
            vpsCheckDialog.show(fragment.getFragmentManager(), "fragment_vps_dialog");
        } catch (Exception e) {
        }
        return true;
    }
}
