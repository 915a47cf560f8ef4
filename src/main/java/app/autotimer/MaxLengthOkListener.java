/*
 * Stores the typed text, unparsed, through setMaxDuration. It then has the fragment redraw the
 * max-length label, which reads getDurationString.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.EditText;

public class MaxLengthOkListener implements DialogInterface.OnClickListener {
	public final MaxLengthClick parent;
	public final EditText input;

	public MaxLengthOkListener(MaxLengthClick parent, EditText input) {
		this.parent = parent;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AutoTimerEditFragment.settings.setMaxDuration(input.getText().toString());
		AutoTimerEditFragment.refreshMaxLength(parent.fragment);
	}
}
