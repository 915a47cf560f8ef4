/*
 * Keeps the wizard's static current slide index in step with the ViewPager. On each page selection
 * it shows that page's fragment view and calls the page's onPageShown. Scroll events are ignored.
 */
package app.listeners;

import android.support.v4.view.ViewPager;

import app.wizard.core.WizardPage;

import de.zenrotec.dreamepg.WizardActivityMaterial;

public class WizardPageChangeListener implements ViewPager.OnPageChangeListener {

    private final WizardActivityMaterial material;

    public WizardPageChangeListener(WizardActivityMaterial material) {
        this.material = material;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // currentSlide is static, so every reader of WizardActivityMaterial sees this index.
        WizardActivityMaterial.currentSlide = i;
        // A negative index is clamped so the lookup starts at the first page, so -1 shows page 0.
        if (WizardActivityMaterial.currentSlide < 0) WizardActivityMaterial.currentSlide = 0;
        WizardPage page = WizardActivityMaterial.model.getPages().get(WizardActivityMaterial.currentSlide);
        WizardActivityMaterial.showSlideViewFor(material, page.getFragment().getView());
        page.getFragment().onPageShown();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
