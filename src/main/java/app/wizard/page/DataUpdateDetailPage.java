/*
 * Wizard page for the data update detail step; createFragment builds a DataUpdateDetailFragment
 * carrying this page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.DataUpdateDetailFragment;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class DataUpdateDetailPage extends WizardPage {
    public DataUpdateDetailPage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {

        return DataUpdateDetailFragment.newInstance(this.getKey());
    }

}
