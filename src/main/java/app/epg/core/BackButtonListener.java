/*
 * Click handler that steps the wizard back one slide by calling previousSlide() on the activity it
 * holds. The clicked view is not used.
 */
package app.epg.core;

import android.view.View;

import de.zenrotec.dreamepg.WizardActivityMaterial;

/**
 * The wizard's back button: one page back, through the wizard's own back handling.
 */
public class BackButtonListener implements View.OnClickListener {
    public final WizardActivityMaterial wizard;

    public BackButtonListener(WizardActivityMaterial wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        this.wizard.previousSlide();
    }
}
