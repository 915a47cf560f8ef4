/*
 * Opens a number-entry dialog for the before-offset. OK sends the typed text to
 * OffsetBeforeOkListener and the remove button goes to OffsetBeforeClearListener. Both write
 * through setServiceRef and then redraw the offset labels.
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

public class OffsetBeforeClick implements View.OnClickListener {
	public final AutoTimerEditFragment fragment;

	public OffsetBeforeClick(AutoTimerEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(DreamFragment.mainActivity, EpgManager.getInstance((Context) fragment.getMainActivity()).getAlertDialogTheme());
		alert.setTitle(R.string.autotimer_offset_before);

		final EditText input = new EditText(fragment.getMainActivity());
		// The field starts with the current before-offset, the first part of the offset pair.
		input.setText(AutoTimerEditFragment.settings.getServiceRef() + "");
		input.setPadding(EpgManager.dpToPx(16), EpgManager.dpToPx(16), EpgManager.dpToPx(16), EpgManager.dpToPx(16));
		// The plain number class lets only digits be typed, with no sign or decimal point.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton(R.string.ok, new OffsetBeforeOkListener(this, input)); // positive
		alert.setNeutralButton(R.string.remove_entry, new OffsetBeforeClearListener(this)); // neutral

		AlertDialog dialog = alert.create();
		// If show throws, the exception is dropped, no dialog appears and settings is unchanged.
		try {
			dialog.show();
		} catch (Exception x) {
			// ignore
		}
	}
}
