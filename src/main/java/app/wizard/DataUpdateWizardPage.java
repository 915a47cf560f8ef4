/*
 * Wizard page for the scheduled data update. It loads the stored profile values for update time,
 * zap-before offset, update interval and the update flag into its views, and lets the time be
 * chosen through a time-picker dialog. When the wizard saves, it writes those values back.
 * attachView must run before saveSettings, onLeave or onTimeChosen, because it stores the root
 * view in a static field those methods read. Spinner positions map to stored strings through
 * parallel string-array resources.
 */
package app.wizard;

import app.database.EpgDatabase;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.backup.TimePickerFragment;
import app.backup.TimeSelectionCallback;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.wizard.core.WizardFragment;
import org.apache.commons.lang3.time.DateUtils;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class DataUpdateWizardPage extends WizardFragment implements PropertyChangeListener, TimeSelectionCallback {

	/**
	 * Shared by all instances and set in attachView. It must be set before any method looks views
	 * up through it.
	 */
	public static View rootView;

	/**
	 * Factory that passes the page key to the fragment as its "key" argument.
	 */
	public static DataUpdateWizardPage newInstance(String pageKey) {
		Bundle args = new Bundle();
		args.putString("key", pageKey);

		DataUpdateWizardPage dataUpdateWizardPage = new DataUpdateWizardPage();
		dataUpdateWizardPage.setArguments(args);

		return dataUpdateWizardPage;
	}

	@Override
	public int getLayoutId() {
		return 	R.layout.wizard_05_dataupdate; 
	}

	@Override
	public boolean saveSettings() {
		// Spinner positions index these arrays, so each array must list its values in the same
		// order as its spinner's entries. For example, interval position 2 stores
		// intervalValues[2].
		String[] zapBeforeValues = getAppResources().getStringArray(R.array.pref_zapbefore_value);
		String[] intervalValues = getAppResources().getStringArray(R.array.pref_updateinterval_value);

		final EditText timeField = (EditText) rootView.findViewById(R.id.editTextWizardTime);
		final Spinner intervalSpinner = (Spinner) rootView.findViewById(R.id.spinner_wizard_interval);
		final Spinner zapbeforeSpinner = (Spinner) rootView.findViewById(R.id.spinner_wizard_zapbefore);
		final CheckBox updateCheck = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDataUpdate);

		// Settings are written under profile-specific keys before any dialog is shown, so they are
		// kept even if the user answers no.
		Preferences.getInstance(getWizard()).putProfileBoolean("check_dataupdate", updateCheck.isChecked());
		Preferences.getInstance(getWizard()).putProfileString("zap_before", zapBeforeValues[zapbeforeSpinner.getSelectedItemPosition()]);
		Preferences.getInstance(getWizard()).putProfileString("update_interval", intervalValues[intervalSpinner.getSelectedItemPosition()]);

		Date parsedDate = null;
		try {
			// The text is parsed with the same pattern used to format it in attachView and
			// onTimeChosen, and the parsed Date's milliseconds are stored.
			parsedDate = DateUtils.parseDate(timeField.getText().toString(), EpgDatabase.localTimeFormat().getPattern());
			Preferences.getInstance(getWizard()).putProfileLong("update_time", parsedDate.getTime());
		} catch (ParseException e) {
			// an unparsable time leaves the stored update time unchanged
		}

		// With updates off, the wizard does not advance here. It moves on only if the user picks
		// yes in the recommendation dialog, and no just closes the dialog.
		if (updateCheck.isChecked() == false) {
			Activity activity = getWizard();
			EpgManager.getInstance(getWizard()).getDialogTheme();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
			builder.setTitle(R.string.update_recommended);
			builder.setMessage(R.string.update_recommended_msg);
			builder.setPositiveButton(R.string.yes, new WizardYesListener(this));
			builder.setNegativeButton(R.string.no, null);

			final Dialog dialog = builder.create();
			// An exception from show() is swallowed, so the listener removal below still runs.
			try {
				dialog.show();
			} catch (Exception e) {
				// failures to show the dialog are ignored
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				EpgManager.getInstance(getWizard()).isPipSupported(getWizard());
			// With updates on, the wizard advances directly, without a dialog.
			getWizard().advanceSlide();
		}

		// The time field's listeners are detached after saving, so focus or clicks on it no longer
		// open the time picker.
		timeField.setOnFocusChangeListener(null);
		timeField.setOnClickListener(null);
		// Returns false in both branches. The move to the next page is made by advanceSlide,
		// either here or from the dialog's yes button.
		return false;
	}

	@Override
	public boolean onLeave() {
		// Detaches the same two listeners as saveSettings, but returns true.
		final EditText timeField = (EditText) rootView.findViewById(R.id.editTextWizardTime);
		timeField.setOnFocusChangeListener(null);
		timeField.setOnClickListener(null);
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public void onDestroyView() {
		// Removes the listener that attachView registered with addListener.
		EpgManager.getInstance(getWizard()).propertyListeners.remove(this);
		super.onDestroyView();
	}	

	@Override
	public void attachView(final View rootView) {
		// Registers this page as a property listener, and onDestroyView removes it again.
		EpgManager.getInstance(getWizard()).addListener(this);
		Enigma2Client.getInstance().resources = getAppResources();
		// The static root view is replaced on every attach, so it refers to the layout of the page
		// attached most recently.
		DataUpdateWizardPage.rootView = rootView;

		final EditText timeField = (EditText) rootView.findViewById(R.id.editTextWizardTime);
		final Spinner intervalSpinner = (Spinner) rootView.findViewById(R.id.spinner_wizard_interval);
		final Spinner zapbeforeSpinner = (Spinner) rootView.findViewById(R.id.spinner_wizard_zapbefore);
		final CheckBox updateCheck = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDataUpdate);

		String[] zapBeforeValues = getAppResources().getStringArray(R.array.pref_zapbefore_value);
		String[] intervalValues = getAppResources().getStringArray(R.array.pref_updateinterval_value);

		Preferences preferences = Preferences.getInstance(getWizard());
		String updateTimeKey = preferences.toProfileKey("update_time");
		// A stored 0, which is also the default when the key is missing, means no time has been
		// saved yet.
		long updateTime = preferences.getPrefs().getLong(updateTimeKey, 0);

		// The default text depends on the device's 24-hour setting. If it does not match
		// localTimeFormat's pattern, saveSettings leaves the stored time unchanged.
		if (updateTime == 0) {
			if (DateFormat.is24HourFormat(getWizard()))
				timeField.setText("00:00");
			else
				timeField.setText("11:00 PM");
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(updateTime);

			// A saved time is formatted back with the same local time pattern that saveSettings
			// parses with.
			timeField.setText(String.valueOf(EpgDatabase.localTimeFormat().format(cal.getTime())));
		}

		preferences = Preferences.getInstance(getWizard());
		String zapBeforeKey = preferences.toProfileKey("zap_before");
		// The stored string is looked up in zapBeforeValues. If no entry equals it, including when
		// the key is missing, the spinner falls back to position 0.
		String selectedValue = preferences.getPrefs().getString(zapBeforeKey, "");

		// The flag becomes true when the stored value occurs anywhere in the array, and indexOf
		// below then picks its first occurrence. For example, a match at index 3 selects position
		// 3.
		boolean isZap = false;
		for (String s : zapBeforeValues) {
			if (s.equals(selectedValue)) {
				isZap = true;
			}
		}

		if (isZap)
			zapbeforeSpinner.setSelection(Arrays.asList(zapBeforeValues).indexOf(selectedValue));
		else
			zapbeforeSpinner.setSelection(0);

		preferences = Preferences.getInstance(getWizard());
		String intervalKey = preferences.toProfileKey("update_interval");
		selectedValue = preferences.getPrefs().getString(intervalKey, "");

		// The same lookup is used for the interval, with the flag reset first so the zap-before
		// result does not carry over.
		isZap = false;
		for (String s : intervalValues) {
			if (s.equals(selectedValue)) {
				isZap = true;
			}
		}

		if (isZap)
			intervalSpinner.setSelection(Arrays.asList(intervalValues).indexOf(selectedValue));
		else
			intervalSpinner.setSelection(0);

		preferences = Preferences.getInstance(getWizard());
		String dataUpdateKey = preferences.toProfileKey("check_dataupdate");
		// The update flag defaults to checked when nothing has been stored.
		updateCheck.setChecked(preferences.getPrefs().getBoolean(dataUpdateKey, true));

		// Both listeners open the picker: the focus listener on the first entry, and the click
		// listener on taps while the field already has focus.
		timeField.setOnFocusChangeListener(new TimeFocusListener(this, timeField));
		timeField.setOnClickListener(new TimeClickListener(this, timeField));

		// Focusing the checkbox keeps the time field unfocused, so its focus listener does not
		// open the picker when the page appears.
		updateCheck.requestFocus();
	}

	/**
	 * Opens the time picker preset to the given text. The view id becomes the fragment tag, and
	 * onTimeChosen looks up its target field by the id it receives.
	 */
	public void showMessageDialog(String value, int id) {
		TimePickerFragment timePickerFragment = new TimePickerFragment();
		EpgManager.getInstance(getWizard()).getDialogTheme();
		timePickerFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
		// The callback is set before show, so the chosen time comes back to this page.
		timePickerFragment.callback = this;
		timePickerFragment.parseTime(value);
		timePickerFragment.show(getWizard().getFragmentManager(), Integer.valueOf(id).toString());
	}

	@Override
	public void onTimeChosen(Date time, int id) {
		// The id decides which field is filled, so any EditText under the static root view can be
		// the target.
		final EditText timeField = (EditText) rootView.findViewById(id);

		timeField.setText(EpgDatabase.localTimeFormat().format(time));
	}

	@Override
	public void onTimeSelectionChanged(int id) {
	}
}
