/*
 * Runnable that writes a property change's new value as the label of each Button inside the
 * wizard's TextSwitcher mi_button_cta, leaving non-Button children untouched.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

public class CtaTextUpdater implements Runnable {
	public final WizardActivityMaterial material;
	public final PropertyChangeEvent event;

	public CtaTextUpdater(WizardActivityMaterial wizardActivityMaterial, PropertyChangeEvent propertyChangeEvent) {
		this.material = wizardActivityMaterial;
		this.event = propertyChangeEvent;
	}

	@Override
	public void run() {
		TextSwitcher button = (TextSwitcher) material.findViewById(R.id.mi_button_cta);
		for (int i = 0; i < button.getChildCount(); i++) {
			View v = button.getChildAt(i);
			if (v instanceof Button) {
				((Button) v).setText((String) event.getNewValue());
			}
		}
	}
}
