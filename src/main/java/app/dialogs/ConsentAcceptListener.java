/*
 * Records the data-policy consent through EpgManager and then broadcasts CONSENT_ACCEPTED, so
 * listeners react only after the consent is stored.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.enigma.web.EpgManager;

public class ConsentAcceptListener implements DialogInterface.OnClickListener {

	public final DataPolicyDialog owner;

	public ConsentAcceptListener(final DataPolicyDialog _owner) {
		this.owner = _owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		EpgManager.getInstance(this.owner.getHostActivity()).setDataPolicyConsent(this.owner.getHostActivity(), true);
		EpgManager.getInstance(this.owner.getHostActivity()).notifyListeners("CONSENT_ACCEPTED", null);
	}

}
