/*
 * Handles the remove button of the max-length dialog. It stores an empty duration through
 * setMaxDuration, then redraws the max-length label.
 */
package app.autotimer;

import android.content.DialogInterface;

public class MaxLengthClearListener implements DialogInterface.OnClickListener {
	public final MaxLengthClick parent;

	public MaxLengthClearListener(MaxLengthClick parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AutoTimerEditFragment.settings.setMaxDuration("");
		AutoTimerEditFragment.refreshMaxLength(parent.fragment);
	}
}
