/*
 * Click handler that fetches the slide at the activity's static currentSlide and forwards the
 * click to that slide's listener. The same index picks the page from the static model, so slides
 * and pages must share the same order.
 */
package app.epg.core;

import android.view.View;

import app.epg.core.wizard.ui.WizardSlide;
import de.zenrotec.dreamepg.WizardActivityMaterial;

/**
 * The wizard's call-to-action button: runs the current slide's option (its page's refresh), unless
 * the page has its options turned off.
 */
public class SkipButtonListener implements View.OnClickListener {
    public final WizardActivityMaterial wizard;

    public SkipButtonListener(WizardActivityMaterial wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        final WizardSlide slide = (WizardSlide) this.wizard.getSlide(WizardActivityMaterial.currentSlide);
        // Does nothing when the slide has no listener or its page has options disabled.
        if (slide.listener != null && WizardActivityMaterial.model.getPages().get(WizardActivityMaterial.currentSlide).optionsEnabled)
            slide.listener.onClick(view);
    }
}
