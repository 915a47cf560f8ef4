/*
 * Checked-change listener with the reverse effect: the given checkbox is removed from the layout
 * with View.GONE while its button is checked and shown while unchecked.
 */
package app.wizard;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class InverseVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
	public final CheckBox checkBox;

	public InverseVisibilityListener(ProfileWizardFragment profileWizardFragment, CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
		}
	}
}
