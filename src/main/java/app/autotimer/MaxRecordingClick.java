/*
 * Opens a number-entry dialog for the maximum recording count, prefilled from settings.maxEvents.
 * OK goes to MaxRecordingOkListener and the remove button goes to MaxRecordingClearListener, and
 * both redraw the count label.
 */
package app.autotimer;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.free.R;

public class MaxRecordingClick implements View.OnClickListener {
	public final AutoTimerEditFragment fragment;

	public MaxRecordingClick(AutoTimerEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(DreamFragment.mainActivity, EpgManager.getInstance((Context) fragment.getMainActivity()).getAlertDialogTheme());
		alert.setTitle(R.string.autotimer_maxrecording);

		final EditText input = new EditText(fragment.getMainActivity());
		// Concatenating with "" turns the field's value into text, whatever its type.
		input.setText("" + AutoTimerEditFragment.settings.maxEvents);
		input.setPadding(EpgManager.dpToPx(16), EpgManager.dpToPx(16), EpgManager.dpToPx(16), EpgManager.dpToPx(16));
		// The plain number class lets only digits be typed, with no sign or decimal point.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton(R.string.ok, new MaxRecordingOkListener(this, input)); // positive
		alert.setNeutralButton(R.string.remove_entry, new MaxRecordingClearListener(this)); // neutral

		AlertDialog dialog = alert.create();
		// If show throws, the exception is dropped, no dialog appears and settings is unchanged.
		try {
			dialog.show();
		} catch (Exception x) {
			// ignore
		}
	}
}
