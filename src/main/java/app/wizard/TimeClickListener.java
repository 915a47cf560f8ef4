/*
 * Opens the time picker for the wizard time field on a click, but only while the clicked view
 * already has focus. The tap that first gives the field focus is handled by the focus listener.
 */
package app.wizard;

import android.view.View;
import android.widget.EditText;

import de.zenrotec.dreamepg.free.R;

public class TimeClickListener implements View.OnClickListener {
	public final DataUpdateWizardPage page;
	public final EditText timeField;

	public TimeClickListener(DataUpdateWizardPage page, EditText timeField) {
		this.page = page;
		this.timeField = timeField;
	}

	@Override
	public void onClick(View v) {
		if (v.hasFocus()) {
			page.showMessageDialog(String.valueOf(timeField.getText().toString().trim()), R.id.editTextWizardTime);
		}
	}
}
