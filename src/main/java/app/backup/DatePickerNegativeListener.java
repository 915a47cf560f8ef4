/*
 * Handles the date dialog button built from negativeLabel, reporting onDateSelectionChanged with
 * the fragment's tag parsed as an integer position.
 */
package app.backup;

import android.content.DialogInterface;

public class DatePickerNegativeListener implements DialogInterface.OnClickListener
{
	public final DatePickerFragment fragment;

	public DatePickerNegativeListener(DatePickerFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		DatePickerFragment.getCallback(this.fragment).onDateSelectionChanged(Integer.parseInt(this.fragment.getTag()));
	}
}
