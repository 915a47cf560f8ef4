/*
 * Wizard group whose createPages returns a one-entry list holding the FTP page, titled "FTP", with
 * addToBackStack turned off.
 */
package app.listeners;

import android.content.Context;

import app.wizard.core.WizardGroup;
import app.wizard.core.WizardPage;
import app.wizard.core.WizardPageList;
import app.wizard.page.WizardFtpPage;

/**
 * Wizard with a single FTP page.
 */
public class FtpWizard extends WizardGroup
{
    public FtpWizard(final Context context) {
        super(context);
    }

    @Override
    public WizardPageList createPages() {
        final WizardPage p1 = new WizardFtpPage(this, "FTP");
        p1.addToBackStack = false;
        return new WizardPageList(new WizardPage[] { p1 });
    }
}
