/*
 * Shown when the receiver reports standby. It sets the chart description to "Standby" and asks
 * whether to start the device. Answering yes is handled by WakeupConfirmListener; answering no
 * just closes the dialog.
 */
package app.signal;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class StandbyDialogRunnable implements Runnable {
    final SignalFragment fragment;

    public StandbyDialogRunnable(SignalFragment sf) {
        fragment = sf;
    }

    @Override
    public void run() {
        fragment.getChart().setDescription("Standby");
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getMainActivity(), EpgManager.getInstance((Context) fragment.getMainActivity()).getAlertDialogTheme());

        builder.setTitle(R.string.start_device);
        builder.setMessage(R.string.standby_signal);

        // Set up the buttons
        builder.setPositiveButton(R.string.yes, new WakeupConfirmListener(this));
        // A null listener means the dialog only dismisses itself.
        builder.setNegativeButton(R.string.no, null);

        final Dialog dialog = builder.create();

        // Any exception from show is discarded, and the dialog is then simply not shown.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
