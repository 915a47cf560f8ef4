/*
 * Preference change handler that refuses the value "0" when neither of two related app packages is
 * installed, and shows a themed alert instead. Any other value, or "0" with either package
 * present, updates the summary and is accepted.
 */
package app.listeners;

import android.app.Activity;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class YoutubeInstalledCheckListener implements Preference.OnPreferenceChangeListener {
    private final SettingsActivity.ApplicationsPreferenceFragment fragment;

    public YoutubeInstalledCheckListener(SettingsActivity.ApplicationsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
        // The value is compared through toString, so both the String "0" and the Integer 0 match.
        // A null value skips the check and goes to the accepting branch.
        if (arg1 != null && arg1.toString().equals("0")
                && !EpgManager.getInstance(fragment.getActivity()).isPackageInstalled("com.google.android.youtube")
                && !EpgManager.getInstance(fragment.getActivity()).isPackageInstalled("com.amazon.youtube_apk")) {
            final Activity activity = fragment.getActivity();
            final int theme = EpgManager.getInstance(fragment.getActivity()).getThemeResource();

            // The theme comes from EpgManager, so the alert matches the app's current theme.
            final AlertDialog.Builder AP = new AlertDialog.Builder(activity, theme);
            AP.setTitle(AP.getContext().getText(R.string.app_not_installed_title));
            AP.setMessage(AP.getContext().getText(R.string.app_not_installed_youtube));
            AP.setPositiveButton(AP.getContext().getText(R.string.close), null);
            final AlertDialog dialog = AP.create();

            dialog.show();

            // Returning false keeps the old preference value.
            return false;

        } else {
            // Every value that passes the check is shown in the summary and stored.
            SettingsActivity.updateSummary(arg0, arg1);
            return true;
        }
    }
}
