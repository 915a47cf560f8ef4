/*
 * Opens the time picker with the field's trimmed text whenever the time field gains focus, and
 * does nothing when focus is lost. The chosen time comes back through the page's onTimeChosen.
 */
package app.wizard;

import android.view.View;
import android.widget.EditText;

import de.zenrotec.dreamepg.free.R;

public class TimeFocusListener implements View.OnFocusChangeListener {
	public final DataUpdateWizardPage page;
	public final EditText timeField;

	public TimeFocusListener(DataUpdateWizardPage page, EditText timeField) {
		this.page = page;
		this.timeField = timeField;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			page.showMessageDialog(String.valueOf(timeField.getText().toString().trim()), R.id.editTextWizardTime);
		}
	}
}
