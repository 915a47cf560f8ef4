/*
 * Builds the profile wizard as five pages in a fixed order: profile, web interface, FTP, streaming
 * and picon setup. Only the web interface page offers an options action, labelled with the
 * autodetect string; each other page turns options off through its optionsEnabled field.
 */
package app.listeners;

import android.content.Context;

import app.wizard.core.WizardGroup;
import app.wizard.core.WizardPage;
import app.wizard.core.WizardPageList;
import app.wizard.page.WizardFtpPage;
import app.wizard.page.PiconSetupPage;
import app.wizard.page.ProfilePage;
import app.wizard.page.StreamingPage;
import app.wizard.page.WebInterfacePage;

import de.zenrotec.dreamepg.free.R;

public class ProfileWizardPages extends WizardGroup {
	public ProfileWizardPages(Context context) {
		super(context);
	}

	@Override
	public WizardPageList createPages() {
		// The array size must match the five slot assignments below, or a slot stays null.
		WizardPage[] pages = new WizardPage[5];
		WizardPage profilePage = new ProfilePage(this, "Profile");
		profilePage.optionsEnabled = false;
		pages[0] = profilePage;
		WizardPage webinterfacePage = new WebInterfacePage(this, "Webinterface");
		webinterfacePage.setOptions(true, R.string.autodetect);
		pages[1] = webinterfacePage;
		WizardPage ftpPage = new WizardFtpPage(this, "FTP");
		ftpPage.optionsEnabled = false;
		pages[2] = ftpPage;
		WizardPage streamingPage = new StreamingPage(this, "Streaming");
		streamingPage.optionsEnabled = false;
		pages[3] = streamingPage;
		WizardPage miscPage = new PiconSetupPage(this, "FTP");
		miscPage.optionsEnabled = false;
		pages[4] = miscPage;
		return new WizardPageList(pages);
	}
}
