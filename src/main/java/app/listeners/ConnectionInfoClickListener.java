/*
 * Dialog button handler that sends a connection report to support through EpgManager. The report
 * holds the error-details listener's result and details, the client's last exception and last
 * response, and the log text.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;

public class ConnectionInfoClickListener implements DialogInterface.OnClickListener {
  public final ConnectionErrorDetailsListener owner;

  public ConnectionInfoClickListener(ConnectionErrorDetailsListener outer) {
    this.owner = outer;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {

    // activity stays null unless the owner's context is an Activity, and contactSupport then
    // receives null.
    Activity activity = null;
    if (ProfileAutoSwitcher.getContext(owner.owner) instanceof Activity)
      activity = (Activity)ProfileAutoSwitcher.getContext(owner.owner);

    EpgManager.getInstance(ProfileAutoSwitcher.getContext(owner.owner)).contactSupport("Connection",
        "\n" + "Result: " + owner.connected + " " + "\n" + "Device Error: " + Enigma2Client.getInstance().lastException + "\n" + owner.details + "\n" +
            Enigma2Client.getInstance().lastResponse + "\n" + EpgManager.getLogText(), activity);
  }
}
