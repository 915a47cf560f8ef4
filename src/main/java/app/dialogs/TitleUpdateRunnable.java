/*
 * Sets the search preview dialog title to the sr_preview text followed by the event's new value in
 * parentheses, such as "... (12)" for a new value of 12. It touches the dialog directly, so it
 * must run on the thread that owns the dialog.
 */
package app.dialogs;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

public
class TitleUpdateRunnable implements Runnable {

	public final SearchPreviewDialog    activity;
	public final PropertyChangeEvent event;


	public TitleUpdateRunnable(final SearchPreviewDialog activity, final PropertyChangeEvent event) {
		this.activity = activity;
		this.event = event;
	}


	@Override
	public
	void run() {
		SearchPreviewDialog.getAlertDialog(this.activity)
						   .setTitle(this.activity.getString(R.string.sr_preview) + " (" + this.event.getNewValue() + ")");
	}

}
