/*
 * Reacts to the VPS switch. Turning it on shows a VpsCheckDialog, with the fragment as its
 * checker, unless the profile's check_timer_vps preference (default false) is set. Turning it off
 * only unchecks the switch.
 */
package app.listeners2;

import android.widget.CompoundButton;
import android.widget.Switch;

import app.dialogs.VpsCheckDialog;
import app.listeners.Preferences;

public class VpsCheckedListener implements Switch.OnCheckedChangeListener {
    public final TimerEditFragment fragment;
    public final Switch switchVps;

    public VpsCheckedListener(TimerEditFragment fragment, Switch switchVps) {

        this.fragment = fragment;
        this.switchVps = switchVps;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // When switchVps is the button that fired, this call matches its current state and
            // raises no new change event, since CompoundButton notifies only when the state
            // differs.
            this.switchVps.setChecked(true);

            Preferences preferences = Preferences.getInstance(fragment.getMainActivity());
            String shortVps = preferences.toProfileKey("check_timer_vps");
            boolean skipVps = preferences.getPrefs().getBoolean(shortVps, false);

            if (!skipVps) {
                VpsCheckDialog vps = new VpsCheckDialog();
                vps.checker = this.fragment;
                vps.activity = this.fragment.getMainActivity();
                vps.show(fragment.getFragmentManager(), "fragment_vps_dialog");
            }
        } else {
            this.switchVps.setChecked(false);
        }
    }
}
