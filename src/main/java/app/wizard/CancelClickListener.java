/*
 * Dialog click handler that cancels the dialog it is attached to, whichever button id it receives.
 */
package app.wizard;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
	
	public CancelClickListener(ManualIpDialog manualDialog) {
			
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {				
		dialog.cancel();
	}
}
