/*
 * Shows the two labels and the two input fields only while both checkboxes are checked, and checks
 * again on every change of whichever box it is attached to.
 */
package app.wizard;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class ChannelVisibilityListener implements CompoundButton.OnCheckedChangeListener {

	public final StreamingWizardPage owner;
	public final TextView labelA;
	public final CheckBox checkA;
	public final CheckBox checkB;
	public final TextView labelB;
	public final EditText fieldA;
	public final EditText fieldB;

	public ChannelVisibilityListener(StreamingWizardPage owner, TextView labelA, CheckBox checkA, CheckBox checkB, TextView labelB, EditText fieldA, EditText fieldB) {
		this.owner = owner;
		this.labelA = labelA;
		this.checkA = checkA;
		this.checkB = checkB;
		this.labelB = labelB;
		this.fieldA = fieldA;
		this.fieldB = fieldB;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The event arguments are ignored and both boxes are read directly, so the result is the
		// same whichever box fired. For example, checking A while B is unchecked keeps all four
		// views hidden.
		labelA.setVisibility(owner.toVisibility(checkA.isChecked() && checkB.isChecked()));
		labelB.setVisibility(owner.toVisibility(checkA.isChecked() && checkB.isChecked()));
		fieldA.setVisibility(owner.toVisibility(checkA.isChecked() && checkB.isChecked()));
		fieldB.setVisibility(owner.toVisibility(checkA.isChecked() && checkB.isChecked()));
	}
}
