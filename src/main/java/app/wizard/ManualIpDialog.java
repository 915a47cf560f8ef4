/*
 * Dialog for entering a device address and name by hand. The name field starts as "Android/Fire
 * TV". OK hands both fields to ManualDeviceListener, and Cancel goes to CancelClickListener. page
 * must be set before the dialog is shown, as showManualDialog does, because the listener reads it
 * through getPage.
 */
package app.wizard;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.dialogs.BaseDialogFragment;

import de.zenrotec.dreamepg.free.R;

public class ManualIpDialog extends BaseDialogFragment {

	public DeviceSearchPage page;

	public static DeviceSearchPage getPage(ManualIpDialog dialog) {
		return dialog.page;
	}

	public ManualIpDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_manualsetup, null);
		EditText ipField = (EditText) rootView.findViewById(R.id.editTextIP);
		EditText deviceNameField = (EditText) rootView.findViewById(R.id.editTextDeviceName);

		deviceNameField.setText("Android/Fire TV");

		return new AlertDialog.Builder(getHostActivity()).setTitle(R.string.enterip).setView(rootView).setCancelable(true).setPositiveButton(R.string.ok, new ManualDeviceListener(this, ipField, deviceNameField)).setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
	}
}
