/*
 * Button handler that cancels its dialog, and it ignores the SearchPreviewDialog passed to its
 * constructor.
 */
package app.dialogs;

import android.content.DialogInterface;

public
class DismissClickListener2 implements DialogInterface.OnClickListener {

	public DismissClickListener2(final SearchPreviewDialog search) {
	}


	@Override
	public
	void onClick(
		DialogInterface dialogInterface,
		int i)
	{
		dialogInterface.cancel();
	}

}
