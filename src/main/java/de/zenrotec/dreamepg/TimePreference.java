/*
 * A dialog preference that lets the user pick an hour and minute and stores the result as epoch
 * milliseconds. The calendar field holds the current value. onSetInitialValue fills it from the
 * stored long or a default string, onBindDialogView copies its hour and minute into the TimePicker
 * built by onCreateDialogView, and a positive close writes the picked time back and persists it.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import app.database.EpgDatabase;

import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference {

	public TimePicker picker = null;
	public final Calendar calendar;

	public TimePreference(final Context ctxt) {
		this(ctxt, null);
	}

	public TimePreference(final Context ctxt, final AttributeSet attrs) {
		this(ctxt, attrs, 0);
	}

	public TimePreference(final Context ctxt, final AttributeSet attrs, final int defStyle) {
		super(ctxt, attrs);
		setPositiveButtonText(R.string.ok);
		setNegativeButtonText(R.string.cancel);
		calendar = new GregorianCalendar();
	}

	@Override
	public void onBindDialogView(final View v) {
		super.onBindDialogView(v);
		picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	@Override
	public View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return (picker);
	}

	@Override
	public void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			picker.clearFocus();
			// Only hour and minute are replaced, so the persisted millis keep the calendar's date
			// and seconds. For example, a value loaded on one day and set to 07:30 persists 07:30
			// on that same day.
			calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
			calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
			setSummary(getSummary());
			// If a change listener returns false, the calendar still holds the picked time but
			// nothing is persisted.
			if (callChangeListener(calendar.getTimeInMillis())) {
				persistLong(calendar.getTimeInMillis());
				notifyChanged();
			}
		}
	}

	@Override
	public Object onGetDefaultValue(final TypedArray a, final int index) {
		// The XML default arrives as a string and is parsed in onSetInitialValue.
		return a.getString(index);
	}

	@Override
	public void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
		if (restoreValue) {
			if (defaultValue == null) {
				// Without a default, the current time is used when nothing is persisted.
				calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
			} else {
				calendar.setTimeInMillis(Long.parseLong(getPersistedString((String) defaultValue)));
			}
		} else {
			if (defaultValue == null) {
				calendar.setTimeInMillis(System.currentTimeMillis());
			} else {
				try {
					// The default string is parsed with the local time pattern. On a parse failure
					// the calendar keeps the time it was created with.
					Date date = DateUtils.parseDate((String) defaultValue, EpgDatabase.localTimeFormat().getPattern());
					calendar.setTimeInMillis(date.getTime());
				} catch (ParseException e) {
				}

			}
		}
		setSummary(getSummary());
	}

}
