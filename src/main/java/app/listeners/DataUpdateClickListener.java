/*
 * Preference click handler that opens a DataUpdateDialog over the settings fragment. It hands the
 * dialog the hosting activity and sets its lastUpdate flag before showing it.
 */
package app.listeners;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.os.Build;
import android.preference.Preference;

import app.dialogs.DataUpdateDialog;

import de.zenrotec.dreamepg.SettingsActivity;

public class DataUpdateClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public DataUpdateClickListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onPreferenceClick(final Preference p) {
        final FragmentManager fm = fragment.getFragmentManager();

        final DataUpdateDialog dial = new DataUpdateDialog();
        // These fields are set before show, so the dialog already has them when it is created.
        dial.activity = fragment.getActivity();
        dial.lastUpdate = true;
        dial.show(fm, "fragment_dataupdate_dialog");

        // Returns false, so the click counts as not handled even though the dialog was shown.
        return false;
    }
}
