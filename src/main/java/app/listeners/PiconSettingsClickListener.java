/*
 * Preference click handler that opens the settings wizard class provided by SettingsActivity in
 * picon mode for the existing profile. Settings, profile and picon mode are switched on;
 * new-profile and stream mode are off.
 */
package app.listeners;

import android.content.Intent;
import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public class PiconSettingsClickListener implements Preference.OnPreferenceClickListener {
  public final SettingsActivity.PiconPreferenceFragment fragment;

  public PiconSettingsClickListener(SettingsActivity.PiconPreferenceFragment outer) {
    fragment = outer;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    Intent intent = new Intent(fragment.getActivity(), ((SettingsActivity)fragment.getActivity()).getWizardClass());
    intent.putExtra("Settings", true);
    intent.putExtra("NewProfile", false);
    intent.putExtra("ProfileMode", true);
    intent.putExtra("StreamMode", false);
    intent.putExtra("PiconMode", true);
    fragment.startActivity(intent);

    // Returning true marks the click as handled.
    return true;
  }
}
