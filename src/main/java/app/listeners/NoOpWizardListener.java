package app.listeners;

import c.d.a.a.h;

import de.zenrotec.dreamepg.WizardActivityMaterial;

/**
 * Every call to a is ignored; the activity argument is not kept.
 */
public class NoOpWizardListener implements h {
	public NoOpWizardListener(WizardActivityMaterial wizardActivityMaterial) {
	}

	@Override
	public void a(int i, int i1) {
	}
}
