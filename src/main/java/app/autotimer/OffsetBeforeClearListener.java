/*
 * Handles the remove button of the before-offset dialog. It passes an empty string to
 * setServiceRef, then redraws both offset labels through refreshOffsets.
 */
package app.autotimer;

import android.content.DialogInterface;

public class OffsetBeforeClearListener implements DialogInterface.OnClickListener {
	public final OffsetBeforeClick parent;

	public OffsetBeforeClearListener(OffsetBeforeClick parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AutoTimerEditFragment.settings.setServiceRef("");
		AutoTimerEditFragment.refreshOffsets(parent.fragment);
	}
}
