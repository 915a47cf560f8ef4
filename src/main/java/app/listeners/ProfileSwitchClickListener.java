/*
 * Dialog button handler that sends the SHOW_PROFILE_SWITCH_DIALOG event to EpgManager listeners,
 * using the auto-switcher's context.
 */
package app.listeners;

import android.content.DialogInterface;

import app.enigma.web.EpgManager;

public class ProfileSwitchClickListener implements DialogInterface.OnClickListener {
  public final ProfileAutoSwitcher owner;

  public ProfileSwitchClickListener(ProfileAutoSwitcher outer) {
    this.owner = outer;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int whichButton) {
    EpgManager.getInstance(ProfileAutoSwitcher.getContext(owner)).notifyListeners("SHOW_PROFILE_SWITCH_DIALOG", null);
  }
}
