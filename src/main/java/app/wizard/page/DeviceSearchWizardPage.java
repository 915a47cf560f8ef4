/*
 * Wizard page for the device search step; createFragment builds a DeviceSearchPage fragment
 * carrying this page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.DeviceSearchPage;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class DeviceSearchWizardPage extends WizardPage {
    public DeviceSearchWizardPage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {

        return DeviceSearchPage.newInstance(this.getKey());
    }

}
