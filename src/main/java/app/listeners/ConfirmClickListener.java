/*
 * Dialog button handler that ends the pending action of its DreamFragment helper; the dialog and
 * button index passed in are not read.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;

import de.zenrotec.dreamepg.MainActivity;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
	public final DreamFragment helper;

	public ConfirmClickListener(MainActivity activity, DreamFragment fragmentHelper) {
		this.helper = fragmentHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		helper.finishAction();
	}
}
