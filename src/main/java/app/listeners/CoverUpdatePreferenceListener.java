/*
 * Reacts to the cover-update switch. Turning it on asks for confirmation: yes resets covers and
 * queues an update through CoverUpdateClickListener, no reverts the option through
 * CheckPreferenceResetListener. Turning it off deletes every row in the cover table and broadcasts
 * MOVIE_DATA_AVAILABLE so movie views reload.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class CoverUpdatePreferenceListener implements Preference.OnPreferenceChangeListener
{
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public CoverUpdatePreferenceListener(SettingsActivity.MoviePreferenceFragment clickListener)
    {
        this.fragment = clickListener;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if ((Boolean) newValue)
        {
            // This dialog uses the manager's general theme resource rather than the alert dialog
            // theme used elsewhere.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
            alertDialog.setTitle(R.string.coverupdate_title);
            alertDialog.setMessage(R.string.coverupdate_msg);
            alertDialog.setPositiveButton(R.string.yes, new CoverUpdateClickListener(this));
            alertDialog.setNegativeButton(R.string.no, new CheckPreferenceResetListener(this, preference));
            Dialog alertDialogMsg = alertDialog.create();
            // Errors while showing the dialog are swallowed, leaving the switch on with no prompt.
            try
            {
                alertDialogMsg.show();
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            // A null where clause makes SQLiteDatabase.delete remove all rows of the cover table.
            EpgManager.getInstance((Context) fragment.getActivity()).database.db.delete("cover", null, null);
            EpgManager.getInstance((Context) fragment.getActivity()).notifyListeners("MOVIE_DATA_AVAILABLE", (Object) null);
        }

        // The change is accepted right away; a later "no" answer unchecks the preference again.
        return true;
    }
}
