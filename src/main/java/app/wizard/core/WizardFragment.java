/*
 * Base class for the pages of the setup wizard. Subclasses supply a layout id and override the
 * hooks that the wizard calls as the user moves between pages. canAdvance runs the forward checks
 * in a fixed order. Context and resources come from the wizard's static instance whenever the
 * fragment itself has none, so a page can use them without being attached.
 */
package app.wizard.core;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;

import app.epg.core.wizard.ui.WizardSlide;
import de.zenrotec.dreamepg.WizardActivityMaterial;

/**
 * Logic of one wizard page. The slide shows the page's layout (getLayoutId) in its own fragment;
 * this fragment is not attached, it binds to that view in attachView and reaches the wizard
 * through getWizard.
 */
public abstract class WizardFragment extends Fragment {
    /** The slide that shows this page, set when the wizard builds its slides. */
    public WizardSlide page;

    public abstract int getLayoutId();

    /** Binds the page's logic to the slide's view; called each time the page is shown. */
    public void attachView(View view) {
    }

    /** Called after the page became the current one. */
    public void onPageShown() {
    }

    /** The page's option button (the slide's call-to-action). */
    public void refresh() {
    }

    /** Checks the input; false keeps the wizard on this page. */
    public boolean validate() {
        return true;
    }

    /** Stores the input; false keeps the wizard on this page (the page may move on itself). */
    public boolean saveSettings() {
        return true;
    }

    /** Last step before the page is left forward. */
    public boolean onLeave() {
        return true;
    }

    public boolean canAdvance() {
        // The && chain stops at the first false. If validate fails, nothing is saved, and onLeave
        // runs only after saveSettings succeeded.
        return validate() && saveSettings() && onLeave();
    }

    /** Called when the user goes back from this page; false means the page moved the wizard itself. */
    public boolean onBack() {
        return true;
    }

    public WizardActivityMaterial getWizard() {
        return WizardActivityMaterial.instance;
    }

    @Override
    public Context getContext() {
        // super.getContext is null while the fragment is not attached to a host, which is the
        // usual case here, so the wizard activity stands in as the context.
        final Context context = super.getContext();
        return context != null ? context : getWizard();
    }

    public Resources getAppResources() {
        // The wizard's resources are read directly, since Fragment.getResources throws when the
        // fragment is not attached.
        return getWizard().getResources();
    }

    public int getScreenWidth() {
        return getAppResources().getDisplayMetrics().widthPixels;
    }
}
