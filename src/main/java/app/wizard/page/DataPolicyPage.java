/*
 * Wizard page for the data policy step; createFragment builds a DataPolicyFragment carrying this
 * page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.DataPolicyFragment;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class DataPolicyPage extends WizardPage {

    public DataPolicyPage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {
        return DataPolicyFragment.newInstance(this.getKey());
    }
}
