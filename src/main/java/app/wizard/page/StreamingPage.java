/*
 * Wizard page for the streaming step; createFragment builds a StreamingWizardPage fragment
 * carrying this page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.StreamingWizardPage;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class StreamingPage extends WizardPage {

    public StreamingPage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {
        return StreamingWizardPage.newInstance(this.getKey());
    }

}
