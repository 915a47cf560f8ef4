/*
 * Dialog button handler that ends the whole process through System.exit(0), ignoring the dialog
 * and button index.
 */
package app.listeners;

import android.content.DialogInterface;

public class ExitAppClickListener implements DialogInterface.OnClickListener{

	public ExitAppClickListener(TimeFormatChangeListener timeFormatChangeListener) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}

}
