/*
 * When a dialog is dismissed, this asks EpgManager to show its data dialog for the decline
 * listener owner's host activity, passing DataPolicyDialog.isEnabled for that same owner.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.enigma.web.EpgManager;

public class DismissRefreshListener implements DialogInterface.OnDismissListener {
    public final DataPolicyDeclineListener declineListener;

    public DismissRefreshListener(DataPolicyDeclineListener dataPolicyDeclineListener) {
        this.declineListener = dataPolicyDeclineListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EpgManager.getInstance(declineListener.owner.getHostActivity()).showDataDialog(declineListener.owner.getHostActivity(), DataPolicyDialog.isEnabled(declineListener.owner));
    }
}
