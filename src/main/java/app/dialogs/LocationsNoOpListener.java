/*
 * A dialog button listener that does nothing on click and ignores its RecordingPathDialog
 * argument; the alert dialog's default dismiss still applies.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class LocationsNoOpListener implements OnClickListener {
	public LocationsNoOpListener(RecordingPathDialog dialogFragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
