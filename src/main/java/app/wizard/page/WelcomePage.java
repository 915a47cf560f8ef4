/*
 * Wizard page for the welcome step; it builds a WelcomeFragment with this page's key and passes
 * refresh requests on to it.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.WelcomeFragment;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

public class WelcomePage extends WizardPage {

    public WelcomePage(WizardNode node, String key) {
        super(node, key);
    }


    @Override
    public void refresh() {
        // A refresh before the fragment exists does nothing.
        if (getFragment() != null)
            getFragment().refresh();
    }

    @Override
    public Fragment createFragment() {
        return WelcomeFragment.newInstance(this.getKey());
    }

}
