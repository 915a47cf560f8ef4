/*
 * Opens the theme dialog when its settings entry is clicked, using the fragment's manager. A
 * failure while showing the dialog is silently dropped.
 */
package app.listeners;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.CustomSearchDialog;

import de.zenrotec.dreamepg.SettingsActivity;

public class ThemeDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeDialogClickListener(SettingsActivity.MiscPreferenceFragment miscPreferenceFragment) {
        this.fragment = miscPreferenceFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentManager fm = this.fragment.getFragmentManager();
        DialogFragment dialog = new CustomSearchDialog();
        try {
            dialog.show(fm, "fragment_theme_dialog");
        } catch (Exception ignored) {
        }
        // Returning true marks the click as handled, whether or not the dialog appeared.
        return true;
    }
}
