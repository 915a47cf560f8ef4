/*
 * Click listener for the Close button of the policy dialog; it does nothing, and the alert button
 * closes the dialog by itself.
 */
package app.dialogs;

import android.content.DialogInterface;

public class CloseDataPolicyListener implements DialogInterface.OnClickListener {

	public CloseDataPolicyListener(DataPolicyDialog dataPolicyDialog) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

	}

}
