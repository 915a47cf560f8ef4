/*
 * Wizard page for the picon setup step; createFragment builds a PiconSetupFragment carrying this
 * page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.PiconSetupFragment;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class PiconSetupPage extends WizardPage {
    public PiconSetupPage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {

        return PiconSetupFragment.newInstance(this.getKey());
    }

}
