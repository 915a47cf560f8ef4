/*
 * Dialog click handler that ignores the pressed button and calls showManualDialog on the
 * DeviceSearchPage it was built with.
 */
package app.wizard;

import android.content.DialogInterface;

public class RefreshClickListener implements DialogInterface.OnClickListener {
	public final DeviceSearchPage owner;
	
	public RefreshClickListener(DeviceSearchPage p) {
		this.owner = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.showManualDialog();
	}
}
