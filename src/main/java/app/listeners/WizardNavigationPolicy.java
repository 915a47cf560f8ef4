package app.listeners;

import com.heinrichreimersoftware.materialintro.app.NavigationPolicy;

import de.zenrotec.dreamepg.WizardActivityMaterial;

public class WizardNavigationPolicy implements NavigationPolicy {
	public WizardNavigationPolicy(WizardActivityMaterial wizardActivityMaterial) {
	}

	/**
	 * Going back is refused at index 0 and below and allowed above it; going forward is always allowed.
	 */
	@Override
	public boolean canGoBackward(int i) {
		return i > 0;
	}

	@Override
	public boolean canGoForward(int i) {
		return true;
	}
}
