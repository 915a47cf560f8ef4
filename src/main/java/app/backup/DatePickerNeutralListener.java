/*
 * Handles the date dialog's neutral button, reporting onDateCleared with the fragment's tag parsed
 * as an integer position.
 */
package app.backup;

import android.content.DialogInterface;

public class DatePickerNeutralListener implements DialogInterface.OnClickListener
{
	public final DatePickerFragment fragment;

	public DatePickerNeutralListener(DatePickerFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		DatePickerFragment.getCallback(fragment).onDateCleared(Integer.parseInt(fragment.getTag()));
	}
}
