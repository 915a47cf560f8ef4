/*
 * Wizard page for the web interface step; createFragment builds a WebInterfaceStep fragment
 * carrying this page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.WebInterfaceStep;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class WebInterfacePage extends WizardPage {

    public WebInterfacePage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {
        return WebInterfaceStep.newInstance(this.getKey());
    }

}
