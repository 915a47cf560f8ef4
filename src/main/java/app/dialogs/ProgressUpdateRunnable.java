/*
 * Rewrites the owner progress dialog's message from static Enigma2Client fields. The message has
 * three lines: a picon-update heading, the current folder, then the number of picons found.
 */
package app.dialogs;

import app.enigma.web.Enigma2Client;

import de.zenrotec.dreamepg.free.R;

public class ProgressUpdateRunnable implements Runnable {

	public final UpdateProgressDialog owner;

	public ProgressUpdateRunnable(final UpdateProgressDialog _owner) {
		this.owner = _owner;
	}

	@Override
	public void run() {
		this.owner.setMessage(this.owner.getContext().getResources().getString(R.string.updating_picons) + "\n"
				+ Enigma2Client.currentFolder
				+ "\n"
				+ this.owner.getContext().getResources().getString(R.string.picons_found) + " "
				+ Enigma2Client.activeCount);
	}

}
