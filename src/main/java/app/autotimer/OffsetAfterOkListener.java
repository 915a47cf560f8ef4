/*
 * Passes the typed text, unparsed, to setServiceName, then redraws both offset labels. The after
 * label itself reads getServiceRefName.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.EditText;

public class OffsetAfterOkListener implements DialogInterface.OnClickListener {
	public final OffsetAfterClick parent;
	public final EditText input;

	public OffsetAfterOkListener(OffsetAfterClick parent, EditText input) {
		this.parent = parent;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AutoTimerEditFragment.settings.setServiceName(input.getText().toString());
		AutoTimerEditFragment.refreshOffsets(parent.fragment);
	}
}
