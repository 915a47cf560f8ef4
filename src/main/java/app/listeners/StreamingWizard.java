/*
 * Wizard group holding a single streaming page, which is kept off the back stack.
 */
package app.listeners;

import android.content.Context;

import app.wizard.core.WizardGroup;
import app.wizard.core.WizardPage;
import app.wizard.core.WizardPageList;
import app.wizard.page.StreamingPage;

public class StreamingWizard extends WizardGroup
{
    public StreamingWizard(final Context context) {
        super(context);
    }

    @Override
    public WizardPageList createPages() {
        final WizardPage p1 = new StreamingPage(this, "Streaming");
        p1.addToBackStack = false;
        return new WizardPageList(new WizardPage[] { p1 });
    }
}
