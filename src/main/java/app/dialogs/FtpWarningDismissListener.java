/*
 * Dismisses the FTP warning alert when its button is pressed; the constructor argument is ignored
 * and not stored.
 */
package app.dialogs;

import android.content.DialogInterface;

public class FtpWarningDismissListener implements DialogInterface.OnClickListener {

	public FtpWarningDismissListener(RecordingPathDialog2 recordingPathDialog2) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
