/*
 * Opens a fresh FilterEditDialog that starts from the current dialog's line count, manager, title
 * and collected filters.
 */
package app.dialogs;

import android.content.DialogInterface;

public
class ShowFragmentListener implements DialogInterface.OnClickListener {

	public final FilterEditDialog fragment;


	public ShowFragmentListener(final FilterEditDialog fragment) {
		this.fragment = fragment;
	}


	@Override
	public
	void onClick(
		final DialogInterface dialogInterface,
		final int which)
	{
		FilterEditDialog dialog = new FilterEditDialog();
		dialog.lineCount = FilterEditDialog.getLineCount(this.fragment);
		dialog.manager = FilterEditDialog.getManager(this.fragment);
		dialog.title = FilterEditDialog.getTitle(this.fragment);
		// The filters are collected at click time, so any edits made so far carry over into the
		// new dialog.
		dialog.existingFilters = this.fragment.collectFilters();
		dialog.show(this.fragment.getFragmentManager(),
					String.valueOf(FilterEditDialog.getLineCount(this.fragment)));
	}

}
