/*
 * Dialog button handler that stores ftp_disabled as true in the active profile's preferences and
 * then advances the wizard to its next slide.
 */
package app.wizard;

import android.content.DialogInterface;

import app.listeners.Preferences;

public class FtpDisabledListener implements DialogInterface.OnClickListener {

	public final WizardFtpFragment wizard;

	public FtpDisabledListener(WizardFtpFragment wizardFtpFragment) {
		this.wizard = wizardFtpFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Preferences.getInstance(wizard.getWizard()).putProfileBoolean("ftp_disabled", true);
		wizard.getWizard().advanceSlide();
	}

}
