/*
 * Handles the remove button of the after-offset dialog. It passes an empty string to
 * setServiceName, then redraws both offset labels through refreshOffsets.
 */
package app.autotimer;

import android.content.DialogInterface;

public class OffsetAfterClearListener implements DialogInterface.OnClickListener {
	public final OffsetAfterClick parent;

	public OffsetAfterClearListener(OffsetAfterClick parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AutoTimerEditFragment.settings.setServiceName("");
		AutoTimerEditFragment.refreshOffsets(parent.fragment);
	}
}
