/*
 * Runs when OK is pressed in the dialog built by OffsetBeforeClick, reading the EditText that
 * dialog shows. The text is passed on without parsing, so an emptied field reaches setServiceRef
 * just like the remove button's empty string.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the typed before-offset through setServiceRef, then refreshes both offset labels.
 */
public class OffsetBeforeOkListener implements DialogInterface.OnClickListener {

	public final OffsetBeforeClick parent;
	public final EditText input;

	public OffsetBeforeOkListener(OffsetBeforeClick parent, EditText input) {
		this.parent = parent;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AutoTimerEditFragment.settings.setServiceRef(input.getText().toString());
		AutoTimerEditFragment.refreshOffsets(parent.fragment);
	}
}
