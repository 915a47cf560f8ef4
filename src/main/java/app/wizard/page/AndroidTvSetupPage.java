/*
 * Wizard page for the Android TV setup step; createFragment builds an AndroidTvSetupFragment
 * carrying this page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.AndroidTvSetupFragment;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class AndroidTvSetupPage extends WizardPage {
    public AndroidTvSetupPage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {

        return AndroidTvSetupFragment.newInstance(this.getKey());
    }

}
