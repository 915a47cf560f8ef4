/*
 * Dialog button handler that does nothing, so the restart dialog just closes without restarting.
 */
package app.listeners;

import android.content.DialogInterface;

public class NoOpClickListener4 implements DialogInterface.OnClickListener{

	public NoOpClickListener4(TimeFormatChangeListener timeFormatChangeListener) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
