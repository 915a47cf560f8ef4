/*
 * Dialog button listener whose click does nothing, so the dialog simply closes.
 */
package app.listeners;

import android.content.DialogInterface;

public class NoOpClickListener2 implements DialogInterface.OnClickListener 
	{
		
	public NoOpClickListener2(DeleteProfileConfirmListener owner) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
