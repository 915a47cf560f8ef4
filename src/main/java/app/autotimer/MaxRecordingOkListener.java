/*
 * Stores the typed text, unparsed, through setMaxEvents. It then has the fragment redraw the count
 * label, which reads getMaxEventsString.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.EditText;

public class MaxRecordingOkListener implements DialogInterface.OnClickListener {
	public final MaxRecordingClick parent;
	public final EditText input;

	public MaxRecordingOkListener(MaxRecordingClick parent, EditText input) {
		this.parent = parent;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AutoTimerEditFragment.settings.setMaxEvents(input.getText().toString());
		AutoTimerEditFragment.refreshMaxCount(parent.fragment);
	}
}
