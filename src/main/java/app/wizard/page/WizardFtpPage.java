/*
 * Wizard page for the FTP step; createFragment builds a WizardFtpFragment carrying this page's
 * key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.WizardFtpFragment;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class WizardFtpPage extends WizardPage {

    public WizardFtpPage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {
        return WizardFtpFragment.newInstance(this.getKey());
    }

}
