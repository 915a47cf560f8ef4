/*
 * Dialog button handler that calls showManualDialog on its DeviceSearchPage, whichever button was
 * pressed.
 */
package app.wizard;

import android.content.DialogInterface;

public class ApplyClickListener implements DialogInterface.OnClickListener {
	public final DeviceSearchPage owner;
	
	public ApplyClickListener(DeviceSearchPage p) {
		this.owner = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.showManualDialog();
	}
}
