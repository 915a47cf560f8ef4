/*
 * Dialog item handler for the profile chooser. It cancels running tasks, then opens the wizard
 * class from SettingsActivity to edit the existing profile.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.tasks.TaskManager;

import de.zenrotec.dreamepg.SettingsActivity;

public class ProfileSelectClickListener implements DialogInterface.OnClickListener {
  public final ProfileEditClickListener owner;

  public ProfileSelectClickListener(ProfileEditClickListener outer) {
    this.owner = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int position) {
    TaskManager.getInstance(owner.fragment.getActivity()).cancelAll();
    Intent intent = new Intent(owner.fragment.getActivity(), ((SettingsActivity)owner.fragment.getActivity()).getWizardClass());
    intent.putExtra("Settings", true);
    intent.putExtra("NewProfile", false);
    intent.putExtra("ProfileMode", true);
    // The clicked position becomes a profile id through getProfileIdAt; ids "0,4" with position 1
    // give 4, and an invalid position gives 0.
    intent.putExtra("ProfileID", Preferences.getInstance(owner.fragment.getActivity()).getProfileIdAt(position));
    owner.fragment.startActivity(intent);
  }
}
