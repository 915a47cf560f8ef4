/*
 * Runnable that shows or hides every Button inside the wizard's TextSwitcher mi_button_cta
 * according to the Boolean new value of a property change event.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

public class CtaVisibilityUpdater implements Runnable {
	public final WizardActivityMaterial material;
	public final PropertyChangeEvent event;

	public CtaVisibilityUpdater(WizardActivityMaterial wizardActivityMaterial, PropertyChangeEvent propertyChangeEvent) {
		this.material = wizardActivityMaterial;
		this.event = propertyChangeEvent;
	}

	@Override
	public void run() {
		// Any failure here, such as a missing view or a null or non-Boolean new value, is
		// swallowed, and buttons changed before the failure keep their new state.
		try {
			TextSwitcher button = (TextSwitcher) material.findViewById(R.id.mi_button_cta);
			for (int i = 0; i < button.getChildCount(); i++) {
				View v = button.getChildAt(i);
				if (v instanceof Button) {
					if ((Boolean) event.getNewValue())
						((Button) v).setVisibility(View.VISIBLE);
					else
						((Button) v).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {

		}
	}
}
