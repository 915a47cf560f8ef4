/*
 * Preference click handler for picon updates. It first turns on picon use for the active profile,
 * then either shows the picons_ftp_disabled warning or opens PiconUpdateDialog. The warning
 * appears only when the profile has FTP disabled and download_picons is stored as false.
 */
package app.listeners;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.dialogs.PiconUpdateDialog;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class PiconClickListener implements Preference.OnPreferenceClickListener {
  public final SettingsActivity.PiconPreferenceFragment fragment;

  public PiconClickListener(SettingsActivity.PiconPreferenceFragment outer) {
    fragment = outer;
  }

  @Override
  @TargetApi(11)
  public boolean onPreferenceClick(Preference preference) {

    // Enable picons
    String key = Preferences.getInstance(fragment.getActivity()).toProfileKey("check_usepicons");
    boolean disabled = Preferences.getInstance(fragment.getActivity()).getPrefs().getBoolean(key, false);

    // The flag is written only when the stored value is false, so afterwards the active profile's
    // check_usepicons is true either way.
    if (!disabled)
      Preferences.getInstance(fragment.getActivity()).putProfileBoolean("check_usepicons", true);

    // Check if FTP is disabled and show warning if download is disabled
    key =  Preferences.getInstance(fragment.getActivity()).toProfileKey("ftp_disabled");
    disabled =  Preferences.getInstance(fragment.getActivity()).getPrefs().getBoolean(key, false);

    if (disabled) {
      key =  Preferences.getInstance(fragment.getActivity()).toProfileKey("download_picons");
      // Here the default is true, so a missing download_picons key skips the warning and goes on
      // to the update dialog.
      disabled =  Preferences.getInstance(fragment.getActivity()).getPrefs().getBoolean(key, true);

      if (!disabled) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
        builder.setMessage(fragment.getResources().getText(R.string.picons_ftp_disabled));
        builder.setNeutralButton(R.string.ok, new DismissClickListener2(this));
        builder.show();
        // After the warning, no update dialog is opened.
        return false;
      }
    }

    final FragmentManager fm = fragment.getFragmentManager();

    PiconUpdateDialog piconUpdate = new PiconUpdateDialog();
    // The dialog receives the hosting activity directly before it is shown.
    piconUpdate.activity = fragment.getActivity();
    // Any exception from show is swallowed, so the click then simply ends with nothing shown.
    try {
      piconUpdate.show(fm, "fragment_piconupdate_dialog");
    } catch (Exception ex) {
    }

    // Every path returns false.
    return false;
  }
}
