/*
 * Dialog button handler that takes no action, so a click only dismisses the AlertDialog it belongs
 * to.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.MainActivity;

public class NoOpMainClickListener implements DialogInterface.OnClickListener {
	public NoOpMainClickListener(MainActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
