/*
 * Purchase button handler that only broadcasts PURCHASE_REQUESTED through EpgManager; it does not
 * start any purchase flow itself.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.enigma.web.EpgManager;

public class PurchaseRequestListener implements DialogInterface.OnClickListener {

	public final DataPolicyDialog owner;

	public PurchaseRequestListener(final DataPolicyDialog _owner) {
		this.owner = _owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		EpgManager.getInstance(this.owner.getHostActivity()).notifyListeners("PURCHASE_REQUESTED", null);
	}

}
