/*
 * Runnable that copies a property change onto the wizard's call-to-action buttons: it looks up the
 * TextSwitcher mi_button_cta and enables or disables each Button child from the event's new value.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

public class CtaEnabledUpdater implements Runnable {
	public final WizardActivityMaterial material;
	public final PropertyChangeEvent event;

	public CtaEnabledUpdater(WizardActivityMaterial wizardActivityMaterial, PropertyChangeEvent propertyChangeEvent) {
		this.material = wizardActivityMaterial;
		this.event = propertyChangeEvent;
	}

	@Override
	public void run() {
		TextSwitcher button = (TextSwitcher) material.findViewById(R.id.mi_button_cta);
		for (int i = 0; i < button.getChildCount(); i++) {
			View v = button.getChildAt(i);
			if (v instanceof Button) {
				((Button) v).setEnabled((Boolean) event.getNewValue());
			}
		}
	}
}
