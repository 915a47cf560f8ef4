/*
 * Preference click handler that lists the stored profile names in a dialog. Choosing a name passes
 * its position to ProfileSelectClickListener, which opens the wizard for that profile.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class ProfileEditClickListener implements Preference.OnPreferenceClickListener {
  public final SettingsActivity.ProfilePreferenceFragment fragment;

  public ProfileEditClickListener(SettingsActivity.ProfilePreferenceFragment outer) {
    fragment = outer;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {

    // Names are in profile order, so a clicked position maps to the id at the same index in
    // getProfileIds().
    List<String> profiles = Preferences.getInstance(fragment.getActivity()).getProfileNames();

    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
    builder.setTitle(R.string.choose_profile_edit);

    // Any exception while building or showing the dialog is swallowed, and the click still returns
    // true.
    try {
      DialogInterface.OnClickListener selectListener = new ProfileSelectClickListener(this);
      // setItems takes an array, so the list is copied into a CharSequence array of the same size.
      builder.setItems(profiles.toArray(new CharSequence[profiles.size()]), selectListener);
      builder.setPositiveButton(R.string.cancel, null);
      builder.show();
    } catch (Exception ex) {
    }

    return true;
  }
}
