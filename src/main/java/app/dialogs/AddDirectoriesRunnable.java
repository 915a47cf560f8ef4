/*
 * Shows a "please wait / adding directories" progress dialog through EpgManager and stores the
 * returned dialog in the owning RecordingPathDialog's progressDialog field, replacing whatever
 * reference that field held.
 */
package app.dialogs;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class AddDirectoriesRunnable implements Runnable {
	public final RecordingPathDialog locationsFragment;

	public AddDirectoriesRunnable(RecordingPathDialog locationsFragment) {
		this.locationsFragment = locationsFragment;
	}

	@Override
	public void run() {
		// The host activity is used twice: once to look up the EpgManager instance and once as the
		// dialog's owner.
		locationsFragment.progressDialog = (EpgManager.getInstance(locationsFragment.getHostActivity()).showProgressDialog(R.string.please_wait,
				R.string.adding_directories, locationsFragment.getHostActivity()));
	}
}
