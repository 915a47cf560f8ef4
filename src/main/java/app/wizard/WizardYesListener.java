/*
 * Dialog button handler that moves the wizard to its next slide. DataUpdateWizardPage uses it for
 * the yes button of its recommendation dialog.
 */
package app.wizard;

import android.content.DialogInterface;

public class WizardYesListener implements DialogInterface.OnClickListener {
	public final DataUpdateWizardPage page;

	public WizardYesListener(DataUpdateWizardPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		page.getWizard().advanceSlide();
	}
}
