package app.listeners;

import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;

import de.zenrotec.dreamepg.WizardActivityMaterial;

/**
 * Every blocked navigation is ignored; the activity argument is not kept.
 */
public class NoOpWizardListener implements OnNavigationBlockedListener {
	public NoOpWizardListener(WizardActivityMaterial wizardActivityMaterial) {
	}

	@Override
	public void onNavigationBlocked(int i, int i1) {
	}
}
