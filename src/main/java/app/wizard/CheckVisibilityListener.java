/*
 * Checked-change listener that shows the given checkbox while its button is checked and removes it
 * from the layout with View.GONE while unchecked.
 */
package app.wizard;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
	public final CheckBox checkBox;

	public CheckVisibilityListener(ProfileWizardFragment profileWizardFragment, CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}
}
