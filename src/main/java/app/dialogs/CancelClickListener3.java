/*
 * Dialog button handler that cancels the dialog it belongs to, and it does not keep the
 * DebugDialog passed to its constructor.
 */
package app.dialogs;

import android.content.DialogInterface;

public
class CancelClickListener3 implements DialogInterface.OnClickListener {

	public CancelClickListener3(final DebugDialog debugDialog) {
	}


	@Override
	public
	void onClick(
		final DialogInterface dialogInterface,
		final int which)
	{
		dialogInterface.cancel();
	}

}
