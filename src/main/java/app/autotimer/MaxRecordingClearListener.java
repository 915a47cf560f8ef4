/*
 * Handles the remove button of the max-count dialog. It stores an empty max-events value, then
 * redraws the count label, which reads getMaxEventsString.
 */
package app.autotimer;

import android.content.DialogInterface;

public class MaxRecordingClearListener implements DialogInterface.OnClickListener {
	public final MaxRecordingClick parent;

	public MaxRecordingClearListener(MaxRecordingClick parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AutoTimerEditFragment.settings.setMaxEvents("");
		AutoTimerEditFragment.refreshMaxCount(parent.fragment);
	}
}
