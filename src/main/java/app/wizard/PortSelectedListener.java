/*
 * Fills the port field with a default for the protocol chosen in the spinner, unless the spinner
 * is disabled.
 */
package app.wizard;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

public class PortSelectedListener implements AdapterView.OnItemSelectedListener {
	public final StreamingWizardPage owner;
	public final Spinner protocolSpinner;
	public final EditText portField;

	public PortSelectedListener(StreamingWizardPage owner, Spinner protocolSpinner, EditText portField) {
		this.owner = owner;
		this.protocolSpinner = protocolSpinner;
		this.portField = portField;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// While the spinner is disabled, the typed port is left alone. Positions above 3 also
		// leave it unchanged, and position 2 takes the owner's default port.
		if (protocolSpinner.isEnabled()) {
			if (position == 0)
				portField.setText("8002");
			else if (position == 1)
				portField.setText("554");
			else if (position == 2)
				portField.setText(owner.getDefaultPort());
			else if (position == 3)
				portField.setText("8002");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
