/*
 * Handles the date dialog's OK button by reading year, month and day straight from the picker
 * widget and passing them, with the fragment's numeric tag, to the fragment's onDateChosen
 * callback. The date is built on a calendar that starts at the current instant, so the time-of-day
 * part of the reported Date is the time of the click, not midnight.
 */
package app.backup;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerOkListener implements DialogInterface.OnClickListener 
{
    public final DatePickerDialog dialog;
    public final DatePickerFragment fragment;

    public DatePickerOkListener(DatePickerFragment fragment, DatePickerDialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Get the selected date
    	
        DatePickerDialog datePicker = this.dialog;
        // The dialog is supplied at construction; when it is null the click reports nothing.
        if (datePicker != null)
        {
        	// Get the selected date and set it in a calendar object
            DatePicker picker = datePicker.getDatePicker();
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.set(Calendar.YEAR, picker.getYear());
            // The picker's month is zero-based like Calendar.MONTH, so it is copied unchanged:
            // picking March gives 2.
            calendar.set(Calendar.MONTH, picker.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());

            // Send the date to the interested party
            DatePickerFragment.getCallback(this.fragment).onDateChosen(calendar.getTime(), Integer.parseInt(this.fragment.getTag()));
        }
    }
}
