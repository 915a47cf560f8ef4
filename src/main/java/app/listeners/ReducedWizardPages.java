/*
 * Builds a four page wizard of welcome, web interface, FTP and picon setup in a fixed order, with
 * the options action turned off on every page through its optionsEnabled field.
 */
package app.listeners;

import android.content.Context;

import app.wizard.core.WizardGroup;
import app.wizard.core.WizardPage;
import app.wizard.core.WizardPageList;
import app.wizard.page.WizardFtpPage;
import app.wizard.page.PiconSetupPage;
import app.wizard.page.WebInterfacePage;
import app.wizard.page.WelcomePage;

public class ReducedWizardPages extends WizardGroup {
	public ReducedWizardPages(Context context) {
		super(context);
	}

	@Override
	public WizardPageList createPages() {
		// The array size must match the four slot assignments below, or a slot stays null.
		WizardPage[] pages = new WizardPage[4];
		WizardPage welcomePage = new WelcomePage(this, "Welcome");
		welcomePage.optionsEnabled = false;
		pages[0] = welcomePage;
		WizardPage webinterfacePage = new WebInterfacePage(this, "Webinterface");
		webinterfacePage.optionsEnabled = false;
		pages[1] = webinterfacePage;
		WizardPage ftpPage = new WizardFtpPage(this, "FTP");
		ftpPage.optionsEnabled = false;
		pages[2] = ftpPage;
		WizardPage miscPage = new PiconSetupPage(this, "Misc");
		miscPage.optionsEnabled = false;
		pages[3] = miscPage;
		return new WizardPageList(pages);
	}
}
