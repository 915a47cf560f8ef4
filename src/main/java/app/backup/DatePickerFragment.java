/*
 * Shows a platform date picker seeded from calendar, with each button wired to its own listener
 * object that reports through callback. Callers set the labels and callback, may call parseDate to
 * preset the date, and must show the fragment under a decimal-number tag, because every button
 * listener parses getTag() as the position it reports. The OK listener reads the picker widget
 * itself, so onDateSet does nothing.
 */
package app.backup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import app.database.EpgDatabase;

import app.dialogs.BaseDialogFragment;

import app.enigma.web.EpgManager;

import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener
{

	public String				title;
	public String				okLabel			= "OK";
	public String				neutralLabel;
	public String				negativeLabel;
	public DateSelectionCallback	callback;

	public Calendar			calendar;

	/**
	 * Recreated on each show; a null calendar means today is preselected.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the current date as the default date in the picker
		if (calendar == null)
			calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		ContextThemeWrapper ctx = this.getActivity();
		
		// Only Samsung devices on API 21 or 22 get a Holo dialog context, light or dark to match
		// the app theme; everyone else uses the activity.
		boolean broken_samsung_device = (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22);
		
		if (broken_samsung_device)
		{
			EpgManager.log("Broken Samsung device workaround", false, false, false);
			// Workaround for broken Samsung devices
			if (EpgManager.getInstance((Context) getActivity()).isDarkTheme())
				ctx = new ContextThemeWrapper(this.getActivity(), android.R.style.Theme_Holo_Dialog);
			else
				ctx = new ContextThemeWrapper(this.getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		}

		DatePickerDialog dialog = new DatePickerDialog(ctx, this, year, month, day);
		EpgManager.fixDialogBackground(dialog);

		// Replaces the default positive button so the result goes through DatePickerOkListener
		// instead of onDateSet.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, new DatePickerOkListener(this, dialog));

		// At most one extra button: if both labels are set the neutral label wins, and the
		// negative label is otherwise placed in the neutral slot.
		if (neutralLabel != null)
		{
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralLabel, new DatePickerNeutralListener(this));
		}
		else if (negativeLabel != null)
		{
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, negativeLabel, new DatePickerNegativeListener(this));
		}

		return dialog;

	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	/**
	 * Sets the date to be displayed from a date string
	 * 
	 * @param aDate
	 *            String representation of date to be displayed
	 */
	public void parseDate(String aDate)
	{
		// The string must match the weekday date pattern; any parse failure resets calendar to now
		// instead of keeping an earlier value.
		try
		{
			// Try to pick up the initial time from the input date string
			Date date = DateUtils.parseDate(aDate, EpgDatabase.weekdayDateFormat().getPattern());
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		}
		catch (ParseException e2)
		{
			calendar = Calendar.getInstance();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
	}

	public static DateSelectionCallback getCallback(DatePickerFragment fragment)
	{
		return fragment.callback;
	}

}
