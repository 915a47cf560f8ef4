/*
 * Shows an informational dialog when the auto-update setting is switched on; switching it off does
 * nothing beyond accepting the change. The dialog is built here and handed to ShowDialogRunnable,
 * which the fragment's activity runs on the UI thread, and its single OK button uses
 * DismissClickListener to close it.
 */
package app.listeners;

import android.content.Context;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class AutoUpdatePreferenceListener implements Preference.OnPreferenceChangeListener
{
    public final  SettingsActivity.MoviePreferenceFragment fragment;

    public  AutoUpdatePreferenceListener(SettingsActivity.MoviePreferenceFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The new value is cast to Boolean, so this listener expects to sit on a two-state
        // preference.
        if ((Boolean) newValue)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getAlertDialogTheme());
            alertDialog.setTitle(R.string.autoupdate_dirs);
            alertDialog.setMessage(R.string.autoupdate_dirs_msg);
            alertDialog.setPositiveButton(R.string.ok, new DismissClickListener(this));
            // Only a failure to post the runnable is caught and logged here; errors while showing
            // it happen later on the UI thread.
            try
            {
                fragment.getActivity().runOnUiThread(new ShowDialogRunnable(this, alertDialog));

            }
            catch (Exception ex)
            {
                EpgManager.logError("Exception", ex);
            }
        }
        // Returns true in both branches, so the new value is always stored.
        return true;
    }
}
