/*
 * Shows a platform time picker seeded from hour and minute, which parseTime can preset from a
 * string. Picked values are stored back into hour and minute, and notifyTimeChosen turns them into
 * a Date on today's date for callback, with the fragment's tag parsed as the position; the tag
 * must therefore be a decimal number. The OK and clear buttons are wired to separate listener
 * classes.
 */
package app.backup;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import app.database.EpgDatabase;

import app.dialogs.BaseDialogFragment;

import app.enigma.web.EpgManager;

import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerFragment extends BaseDialogFragment implements TimePickerDialog.OnTimeSetListener
{
	public String					title		= null;
	public String					okLabel		= "OK";
	public String					clearLabel;
	public TimeSelectionCallback	callback;

	public int						hour, minute;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Uses a 24-hour or 12-hour clock according to the device's time format setting.
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		EpgManager.fixDialogBackground(dialog);

		if (title != null)
			dialog.setTitle(title);

		// With okLabel set to null the dialog keeps the platform's own positive button, which
		// still reaches onTimeSet.
		if (okLabel != null)
		{
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, new TimePickerOkListener(this, dialog));
		}

		if (clearLabel != null)
		{
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, clearLabel, new TimePickerClearListener(this));
		}

		return dialog;
	}

	/**
	 * Only hour and minute are replaced on a calendar set to now, so the date, seconds and
	 * milliseconds come from the moment of the call; with no callback nothing is sent.
	 */
	public void notifyTimeChosen()
	{

		GregorianCalendar date = new GregorianCalendar();
		date.set(Calendar.HOUR_OF_DAY, hour);
		date.set(Calendar.MINUTE, minute);

		// Trigger the notification
		if (callback != null)
			callback.onTimeChosen(date.getTime(), Integer.parseInt(getTag()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{

		this.hour = hourOfDay;
		this.minute = minute;

		notifyTimeChosen();
	}

	/**
	 * Sets the initial time of this dialog
	 */
	public void parseTime(String initialTime)
	{
		// Tries the local time pattern first, then the generic time pattern, then the current
		// time. A null string means "00:00", which is parsed with the local pattern in both
		// attempts, so if that pattern rejects it the result is the current time, not midnight.
		try
		{
			Date parsedDate = null;
			if (initialTime != null)
				parsedDate = DateUtils.parseDate(initialTime, EpgDatabase.localTimeFormat().getPattern());
			else
				parsedDate = DateUtils.parseDate("00:00", EpgDatabase.localTimeFormat().getPattern());

			Calendar cal = new GregorianCalendar();
			cal.setTime(parsedDate);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
		}
		catch (ParseException e2)
		{
			try
			{
				Date parsedDate = null;
				if (initialTime != null)
					parsedDate = DateUtils.parseDate(initialTime, EpgDatabase.timeFormat().getPattern());
				else
					parsedDate = DateUtils.parseDate("00:00", EpgDatabase.localTimeFormat().getPattern());

				Calendar cal = new GregorianCalendar();
				cal.setTime(parsedDate);
				hour = cal.get(Calendar.HOUR_OF_DAY);
				minute = cal.get(Calendar.MINUTE);
			}
			catch (Exception e)
			{
				Calendar cal = new GregorianCalendar();
				hour = cal.get(Calendar.HOUR_OF_DAY);
				minute = cal.get(Calendar.MINUTE);
			}
		}
	}

	/**
	 * Static access used by the clear listener; it may return null.
	 */
	public static TimeSelectionCallback getCallback(TimePickerFragment fragment)
	{
		return fragment.callback;
	}
}
