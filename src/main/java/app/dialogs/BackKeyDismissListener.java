/*
 * Reports the Back key as handled so the dialog cannot be closed with Back; every other key is
 * passed on unhandled. The constructor argument is ignored.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyDismissListener implements DialogInterface.OnKeyListener {

	public BackKeyDismissListener(DataPolicyDialog dataPolicyDialog) {
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		return (keyCode == android.view.KeyEvent.KEYCODE_BACK);
	}

}
