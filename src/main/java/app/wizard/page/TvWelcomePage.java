/*
 * Wizard page for the TV welcome step; createFragment builds a TvWelcomeFragment carrying this
 * page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.TvWelcomeFragment;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class TvWelcomePage extends WizardPage {
    public TvWelcomePage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {

        return TvWelcomeFragment.newInstance(this.getKey());
    }

}
