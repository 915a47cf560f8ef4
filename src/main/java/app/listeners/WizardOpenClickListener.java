/*
 * Preference click handler that starts WizardActivityTV from the admin settings fragment with the
 * Settings extra set to true, and reports the click as handled.
 */
package app.listeners;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.WizardActivityTV;

public class WizardOpenClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsActivity.AdminPreferenceFragment fragment;

    public WizardOpenClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onPreferenceClick(final Preference p) {
        // The target class is fixed here, not taken from SettingsActivity.
        final Intent myIntent = new Intent(fragment.getActivity(), WizardActivityTV.class);
        myIntent.putExtra("Settings", true);
        fragment.startActivity(myIntent);

        return true;
    }
}
