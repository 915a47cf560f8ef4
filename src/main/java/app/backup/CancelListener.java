/*
 * Handles the backup dialog's cancel button; the click does nothing beyond the dialog closing.
 */
package app.backup;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnClickListener {
	public CancelListener(BackupDialogFragment backupDialogFragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing to do
	}
}
