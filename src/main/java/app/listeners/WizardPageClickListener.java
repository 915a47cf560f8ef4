/*
 * View click handler that refreshes the wizard page it was built with; the wizard activity
 * argument is not kept.
 */
package app.listeners;

import android.view.View;

import app.wizard.core.WizardPage;

import de.zenrotec.dreamepg.WizardActivityMaterial;

public class WizardPageClickListener implements View.OnClickListener {

    public final WizardPage page;

    public WizardPageClickListener(WizardActivityMaterial wizardActivityMaterial, WizardPage wp) {
        this.page = wp;
    }

    @Override
    public void onClick(View view) {
        page.refresh();
    }
}
