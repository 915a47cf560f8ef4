/*
 * Dialog button handler on the About dialog that builds and shows the change log.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.ui.dialogs.ChangeLog;

import de.zenrotec.dreamepg.MainActivity;

public
class ShowDialogClickListener implements DialogInterface.OnClickListener {

	public final AboutDialog activity;


	public ShowDialogClickListener(final AboutDialog activity) {
		this.activity = activity;
	}


	@Override
	public
	void onClick(DialogInterface dialogInterface, int i) {
		// The change log needs a MainActivity, so with any other host the click does nothing.
		if (this.activity.getHostActivity() instanceof MainActivity) {
			new ChangeLog(this.activity.getHostActivity()).create((MainActivity) this.activity.getHostActivity(),
																		false)
														  .show();
		}

	}

}
