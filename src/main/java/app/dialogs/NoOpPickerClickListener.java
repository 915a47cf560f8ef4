/*
 * Click listener that does nothing on click; the RecordingPathDialog3 passed to the constructor is
 * not stored.
 */
package app.dialogs;

import android.content.DialogInterface;

public class NoOpPickerClickListener implements DialogInterface.OnClickListener {

	public NoOpPickerClickListener(RecordingPathDialog3 recordingPathDialog3) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}

}
