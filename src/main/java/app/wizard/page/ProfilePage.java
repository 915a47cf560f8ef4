/*
 * Wizard page for the profile step; createFragment builds a ProfileWizardFragment carrying this
 * page's key.
 */
package app.wizard.page;

import android.support.v4.app.Fragment;

import app.wizard.ProfileWizardFragment;
import app.wizard.core.WizardNode;
import app.wizard.core.WizardPage;

// Profile
public class ProfilePage extends WizardPage {

    public ProfilePage(WizardNode node, String key) {
        super(node, key);
    }

    @Override
    public Fragment createFragment() {
        return ProfileWizardFragment.newInstance(this.getKey());
    }

}
