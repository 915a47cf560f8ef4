/*
 * Wizard group whose createPages returns a one-entry list holding the picon setup page, titled
 * "Misc", with addToBackStack turned off.
 */
package app.listeners;

import android.content.Context;

import app.wizard.core.WizardGroup;
import app.wizard.core.WizardPage;
import app.wizard.core.WizardPageList;
import app.wizard.page.PiconSetupPage;

/**
 * Wizard with a single picon page.
 */
public class PiconWizard extends WizardGroup
{
    public PiconWizard(final Context context) {
        super(context);
    }

    @Override
    public WizardPageList createPages() {
        final WizardPage p1 = new PiconSetupPage(this, "Misc");
        p1.addToBackStack = false;
        return new WizardPageList(new WizardPage[] { p1 });
    }
}
