/*
 * Dismisses the dialog it is attached to when its button is pressed; the constructor argument is
 * not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

public class AutoUpdateOkListener implements DialogInterface.OnClickListener {

	public AutoUpdateOkListener(RecordingPathDialog2 recordingPathDialog2) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
