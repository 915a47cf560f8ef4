/*
 * Preference click handler that starts the setup wizard for a new profile. When EpgManager reports
 * a single tuner it shows a premium-only dialog instead and stops. Before the wizard starts, every
 * task in TaskManager is cancelled.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class ProfileAddClickListener implements Preference.OnPreferenceClickListener {
  public final SettingsActivity.ProfilePreferenceFragment fragment;

  public ProfileAddClickListener(SettingsActivity.ProfilePreferenceFragment outer) {
    this.fragment = outer;
  }

  @Override
  public boolean onPreferenceClick(final Preference preference) {
    if (EpgManager.getInstance((Context) fragment.getActivity()).hasOneTuner()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), EpgManager.getInstance((Context) fragment.getActivity()).getThemeResource());
      builder.setTitle(R.string.only_premium_title);
      builder.setMessage(R.string.only_premium_msg);
      // The close button has no listener, so the dialog's own button handling closes it.
      builder.setPositiveButton(R.string.close, null);
      builder.show();
      // Returns true, so the click counts as handled even when it is blocked.
      return true;
    }

    TaskManager.getInstance(fragment.getActivity()).cancelAll();
    Intent intent = new Intent(fragment.getActivity(), ((SettingsActivity)fragment.getActivity()).getWizardClass());
    intent.putExtra("Settings", true);
    intent.putExtra("ProfileMode", true);
    intent.putExtra("NewProfile", true);
    // The new profile's id is the current number of profile names; with three stored names the
    // wizard receives 3.
    intent.putExtra("ProfileID", Preferences.getInstance(fragment.getActivity()).getProfileNames().size());
    fragment.startActivity(intent);
    return true;
  }
}
