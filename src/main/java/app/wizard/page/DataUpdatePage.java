/*
 * Wizard page for the data update step; createFragment builds a DataUpdateWizardPage fragment
 * carrying this page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.DataUpdateWizardPage;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class DataUpdatePage extends WizardPage {
    public DataUpdatePage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {
        return DataUpdateWizardPage.newInstance(this.getKey());
    }

}
