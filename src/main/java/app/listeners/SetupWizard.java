/*
 * Wizard group that defines three pages in order: a welcome page, a device search page and a
 * connection setup page.
 */
package app.listeners;

import android.content.Context;

import app.wizard.core.WizardGroup;
import app.wizard.core.WizardPage;
import app.wizard.core.WizardPageList;
import app.wizard.page.AndroidTvSetupPage;
import app.wizard.page.DeviceSearchWizardPage;
import app.wizard.page.TvWelcomePage;

import de.zenrotec.dreamepg.free.R;

/**
 * Wizard with welcome, setup and connection pages.
 */
public class SetupWizard extends WizardGroup
{
    public SetupWizard(final Context context) {
        super(context);
    }

    @Override
    public WizardPageList createPages() {
        final WizardPage p1 = new TvWelcomePage(this, "Welcome");
        // The welcome page is kept off the back stack.
        p1.addToBackStack = false;

        final WizardPage p2 = new DeviceSearchWizardPage(this, "Setup");
        // The option label comes from the enterip string resource.
        p2.setOptions(true, R.string.enterip);

        final WizardPage p3 = new AndroidTvSetupPage(this, "Connection");
        // The connection page's option label comes from the refresh string resource.
        p3.setOptions(true, R.string.refresh);

        // Array order sets the order of the pages.
        return new WizardPageList(new WizardPage[] { p1, p2, p3 });
    }
}
