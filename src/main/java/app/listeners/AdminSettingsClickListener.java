/*
 * Preference click handler that opens whatever wizard activity the hosting SettingsActivity names.
 * It marks the launch with a Settings extra set to true.
 */
package app.listeners;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class AdminSettingsClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminSettingsClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onPreferenceClick(final Preference p) {
        // The fragment's activity must be a SettingsActivity, because the cast is what supplies
        // the wizard class. Any other host throws ClassCastException here.
        final Intent myIntent = new Intent(fragment.getActivity(), ((SettingsActivity) fragment.getActivity()).getWizardClass());
        myIntent.putExtra("Settings", true);
        fragment.startActivity(myIntent);
        // Returning true reports the click as handled.
        return true;
    }
}
