/*
 * Opens the custom search dialog when its settings entry is clicked. A failure while showing the
 * dialog is silently dropped.
 */
package app.listeners;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.CustomSearchDialog2;

import de.zenrotec.dreamepg.SettingsActivity;

public class SearchDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public SearchDialogClickListener(SettingsActivity.MiscPreferenceFragment miscPreferenceFragment) {
        this.fragment = miscPreferenceFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentManager fm = this.fragment.getFragmentManager();
        CustomSearchDialog2 dialog = new CustomSearchDialog2();
        try {
            // The dialog gets no callback when it is opened from settings.
            dialog.callback = null;
            dialog.show(fm, "fragment_search_dialog");
        } catch (Exception ignored) {
        }
        // Returning true marks the click as handled, whether or not the dialog could be shown.
        return true;
    }
}
