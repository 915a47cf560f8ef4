/*
 * Handles a click on the delete-profile preference. With exactly one profile it shows a notice
 * that the profile cannot be deleted. Otherwise it lists the profiles after the first and hands a
 * tap to DeleteProfileConfirmListener. The click is always reported as handled.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class ProfileDeleteClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsActivity.ProfilePreferenceFragment fragment;

    public ProfileDeleteClickListener(SettingsActivity.ProfilePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        List old = Preferences.getInstance(fragment.getActivity()).getProfileNames();
        // Only a count of exactly one leads to the refusal notice; every other count takes the
        // choice branch.
        if (old.size()==1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
            builder.setTitle(R.string.cannot_delete_profile);
            builder.setMessage(R.string.cannot_delete_profile_msg);
            builder.setPositiveButton(R.string.close, null);
            Dialog someDialog = builder.create();
            // A failure to show this notice is ignored.
            try {
                someDialog.show();
            } catch (Exception e) {
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
            builder.setTitle(R.string.choose_delete_profile);
            // the first profile is not offered for deletion
            old.remove(0);
            // Because the first profile was dropped, listed positions are shifted by one against
            // the full list. With profiles A, B and C, item 0 is B and item 1 is C.
            builder.setItems((CharSequence[]) old.toArray(new CharSequence[old.size()]), new DeleteProfileConfirmListener(this));
            builder.setPositiveButton(R.string.cancel, null);
            Dialog someDialog = builder.create();
            someDialog.show();
        }
        return true;
    }
}
