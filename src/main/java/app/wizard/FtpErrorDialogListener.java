/*
 * Click handler that opens a second alert showing the web client's last raw response under the
 * connection-failed title. Its Help and Send-to-support buttons get HelpClickListener and
 * ConnectionInfoListener, and both are handed this instance so they can reach the same wizard.
 */
package app.wizard;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;

import de.zenrotec.dreamepg.free.R;

public class FtpErrorDialogListener implements DialogInterface.OnClickListener{
	
	public final WizardFtpFragment wizard;

	public FtpErrorDialogListener(WizardFtpFragment wizardFtpFragment) {
		this.wizard = wizardFtpFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The returned theme is discarded; the builder below always uses the fixed light alert
		// style.
		EpgManager.getInstance(wizard.getWizard()).getDialogTheme();
		final AlertDialog.Builder alertDialogFTPFailed = new AlertDialog.Builder(wizard.getWizard(),
				R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

		// set dialog message
		alertDialogFTPFailed
		.setTitle(wizard.getWizard().getString(R.string.connection_failed_msg) + " Details:")
		.setMessage(Enigma2Client.getInstance().lastResponse)
		.setPositiveButton(R.string.close, null)
		.setNeutralButton(R.string.help, new HelpClickListener(this))
		.setNegativeButton(R.string.send_to_support,
				new ConnectionInfoListener(this));

		// create alert dialog
		AlertDialog alertFTPFailed = alertDialogFTPFailed.create();

		// show it
		try {
			// Any exception from show() is swallowed, so a failure just means no dialog appears.
			alertFTPFailed.show();
		}
		catch (Exception ex) {}
	}	
}
