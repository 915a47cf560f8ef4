/*
 * Builds the full setup wizard as eight pages in a fixed order: welcome, data policy, web
 * interface, FTP, streaming, data update, data update detail and picon setup. Only the welcome and
 * web interface pages get an options action, labelled with the import settings and autodetect
 * strings; the data policy page turns options off through its field and the others through
 * setOptions(false, 0).
 */
package app.listeners;

import android.content.Context;

import app.wizard.core.WizardGroup;
import app.wizard.core.WizardPage;
import app.wizard.core.WizardPageList;
import app.wizard.page.DataPolicyPage;
import app.wizard.page.DataUpdateDetailPage;
import app.wizard.page.DataUpdatePage;
import app.wizard.page.WizardFtpPage;
import app.wizard.page.PiconSetupPage;
import app.wizard.page.StreamingPage;
import app.wizard.page.WebInterfacePage;
import app.wizard.page.WelcomePage;

import de.zenrotec.dreamepg.free.R;

public class FullWizardPages extends WizardGroup {
	public FullWizardPages(Context context) {
		super(context);
	}

	@Override
	public WizardPageList createPages() {
		// Pages are placed into their slots by hand, so the array size must match the eight
		// assignments below; an unfilled slot would stay null.
		WizardPage[] pages = new WizardPage[8];
		WizardPage welcomePage = new WelcomePage(this, "Welcome");
		welcomePage.setOptions(true, R.string.import_settings);
		pages[0] = welcomePage;
		WizardPage dataPolicyPage = new DataPolicyPage(this, "DataPolicy");
		dataPolicyPage.optionsEnabled = false;
		pages[1] = dataPolicyPage;
		WizardPage webinterfacePage = new WebInterfacePage(this, "Webinterface");
		webinterfacePage.setOptions(true, R.string.autodetect);
		pages[2] = webinterfacePage;
		WizardPage ftpPage = new WizardFtpPage(this, "FTP");
		ftpPage.setOptions(false, 0);
		pages[3] = ftpPage;
		WizardPage streamingPage = new StreamingPage(this, "Streaming");
		streamingPage.setOptions(false, 0);
		pages[4] = streamingPage;
		WizardPage dataUpdatePage = new DataUpdatePage(this, "Dataupdate");
		dataUpdatePage.setOptions(false, 0);
		pages[5] = dataUpdatePage;
		WizardPage dataUpdateDetailPage = new DataUpdateDetailPage(this, "Dataupdate detail");
		dataUpdateDetailPage.setOptions(false, 0);
		pages[6] = dataUpdateDetailPage;
		WizardPage miscPage = new PiconSetupPage(this, "Misc");
		miscPage.setOptions(false, 0);
		pages[7] = miscPage;
		return new WizardPageList(pages);
	}
}
