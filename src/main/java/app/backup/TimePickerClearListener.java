/*
 * Handles the time dialog's clear button, reporting onTimeSelectionChanged with the fragment's tag
 * parsed as an integer position.
 */
package app.backup;

import android.content.DialogInterface;

public class TimePickerClearListener implements DialogInterface.OnClickListener
{
	public final TimePickerFragment fragment;

	public TimePickerClearListener(TimePickerFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		TimePickerFragment.getCallback(this.fragment).onTimeSelectionChanged(Integer.parseInt(this.fragment.getTag()));
	}
}
