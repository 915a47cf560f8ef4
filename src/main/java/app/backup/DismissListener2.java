/*
 * When the import-success message is dismissed, restarts the app through EpgManager, using the
 * activity held by the backup dialog fragment that the listener refers to.
 */
package app.backup;

import android.content.DialogInterface;

import app.enigma.web.EpgManager;

public class DismissListener2 implements DialogInterface.OnDismissListener {
	public final BackupRestoreListener listener;

	public DismissListener2(BackupRestoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		EpgManager.getInstance(listener.dialog.activity).restartApp(listener.dialog.activity);
	}
}
