/*
 * Shows picon progress as three lines: the updating text, Enigma2Client's static current folder,
 * and the found label with its static active count. Both static values are read when the runnable
 * runs on the UI thread, not when the event fired.
 */
package app.dialogs;

import app.enigma.web.Enigma2Client;

import de.zenrotec.dreamepg.free.R;

/**
 * Updates on the Progress for Picon Update
 */
public class PiconProgressRunnable implements Runnable {
    public final UpdateProgressDialog dialog;

    public PiconProgressRunnable(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.setMessage(dialog.getContext().getResources().getString(R.string.updating_picons) + "\n" +
                Enigma2Client.currentFolder + "\n" + dialog.getContext().getResources().getString(R.string.picons_found) + " " + Enigma2Client.activeCount);
    }
}
