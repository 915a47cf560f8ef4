/*
 * Dialog button handler that opens a setup help page through an ACTION_VIEW intent, started from
 * the context of the connection-error listener's owner.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class HelpClickListener implements DialogInterface.OnClickListener {
  public final ConnectionErrorDetailsListener owner;

  public HelpClickListener(ConnectionErrorDetailsListener outer) {
    this.owner = outer;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    String url = ProfileAutoSwitcher.getContext(owner.owner).getString(R.string.help_link_setup);
    // In player-only mode the player help link replaces the general setup link read just above.
    if (EpgManager.getDefaultInstance().isPlayerOnly())
      url = ProfileAutoSwitcher.getContext(owner.owner).getString(R.string.help_link_setup_player);
    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    ProfileAutoSwitcher.getContext(owner.owner).startActivity(myIntent);
  }
}
