/*
 * Dialog button handler that sends the web client's last response, followed by the EpgManager log
 * text, to contactSupport under the "Connection" subject, using the owning FTP error dialog's
 * wizard as context.
 */
package app.wizard;

import android.content.DialogInterface;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;

public class ConnectionInfoListener implements DialogInterface.OnClickListener {
	public final FtpErrorDialogListener owner;

	public ConnectionInfoListener(FtpErrorDialogListener ftpErrorDialogListener) {
		this.owner = ftpErrorDialogListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EpgManager.getInstance(owner.wizard.getWizard()).contactSupport("Connection", "FTP: " + Enigma2Client.getInstance().lastResponse + "\n"+EpgManager.getLogText(), owner.wizard.getWizard());		
	}
}
