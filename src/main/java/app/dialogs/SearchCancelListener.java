/*
 * A Cancel button listener for the custom search dialog. It cancels the dialog, which fires any
 * cancel listener set on it, and ignores the fragment passed in.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class SearchCancelListener implements OnClickListener {
	public SearchCancelListener(CustomSearchDialog2 fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
