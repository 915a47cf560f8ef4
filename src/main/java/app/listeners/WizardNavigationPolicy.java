package app.listeners;

import c.d.a.a.g;

import de.zenrotec.dreamepg.WizardActivityMaterial;

public class WizardNavigationPolicy implements g {
	public WizardNavigationPolicy(WizardActivityMaterial wizardActivityMaterial) {
	}

	/**
	 * a is false for index 0 and below and true above it; b accepts every index.
	 */
	@Override
	public boolean a(int i) {
		return i > 0;
	}

	@Override
	public boolean b(int i) {
		return true;
	}
}
