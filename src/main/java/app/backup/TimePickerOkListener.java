/*
 * Handles the time dialog's OK button by forwarding the positive click to the platform dialog,
 * which reports the picker's time to the fragment through onTimeSet, and then asking the fragment
 * to notify its callback. Any exception in either step is caught and ignored, so the dialog still
 * closes.
 */
package app.backup;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

public class TimePickerOkListener implements DialogInterface.OnClickListener
{
	public final TimePickerFragment fragment;
	public final TimePickerDialog dialog;

	public TimePickerOkListener(TimePickerFragment fragment, TimePickerDialog dialog)
	{
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// Perform the OK click of the dialog
			this.dialog.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);

			// Trigger the fragment notification
			fragment.notifyTimeChosen();
		}
		catch (Exception e)
		{
		}
	}
}
