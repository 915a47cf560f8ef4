/*
 * On a checkbox change, asks the owner to show or hide the stream authentication view to match the
 * new state, then moves focus to the input field whether it was just shown or hidden.
 */
package app.wizard;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

public class ViewToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final StreamingWizardPage owner;
	public final View view;
	public final EditText inputField;

	public ViewToggleListener(StreamingWizardPage owner, View view, EditText inputField) {
		this.owner = owner;
		this.view = view;
		this.inputField = inputField;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.setStreamAuthVisible(view, isChecked);
		inputField.requestFocus();
	}
}
