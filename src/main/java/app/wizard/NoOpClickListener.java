/*
 * Dialog button listener that does nothing, so the button only closes the dialog.
 */
package app.wizard;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener
{
	public NoOpClickListener(DataPolicyFragment dataPolicyFragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//ignore
	}
}
