/*
 * Keeps the port field in step with an HTTPS checkbox, and shows an explanatory dialog each time
 * HTTPS is switched on.
 */
package app.wizard;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class HttpsToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final StreamingWizardPage owner;
	public final EditText portField;

	public HttpsToggleListener(StreamingWizardPage owner, EditText portField) {
		this.owner = owner;
		this.portField = portField;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// On checking, only an exact "80" is swapped for "443", and any other port is kept.
		// Unchecking always writes "80", so a custom "8080" becomes "80".
		if (isChecked) {
			if ("80".equals(portField.getText().toString()))
				portField.setText("443");

			Activity activity = owner.getActivity();
			EpgManager.getInstance(owner.getActivity()).getDialogTheme();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

			builder.setTitle(R.string.https_title);
			builder.setMessage(R.string.https_msg);
			builder.setPositiveButton(R.string.ok, null);

			final AlertDialog dialog = builder.create();
			// A failure to show the dialog is ignored, and the port change above has already been
			// made.
			try {
				dialog.show();
			} catch (Exception e) {
				// failures to show the dialog are ignored
			}
		} else
			portField.setText("80");
	}
}
