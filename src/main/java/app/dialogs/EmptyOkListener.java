/*
 * Button handler with an empty body, so the button only closes the dialog by AlertDialog's default
 * dismiss.
 */
package app.dialogs;

import android.content.DialogInterface;

public
class EmptyOkListener implements DialogInterface.OnClickListener {

	public EmptyOkListener(final DebugDialog debugDialog) {
	}


	@Override
	public
	void onClick(
		final DialogInterface dialogInterface,
		final int which)
	{
	}

}
