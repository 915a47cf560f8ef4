/*
 * Handles a click by refreshing the owning EpgCursorAdapter and then opening the timer editor for
 * the stored event. The editor is not opened when the adapter has no selection listener or no
 * activity.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent;

public class DetailsClickListener implements View.OnClickListener
{
	public final EpgEvent event;
	public final EpgCursorAdapter owner;

	public DetailsClickListener(final EpgCursorAdapter owner, final EpgEvent event)
	{
		this.owner = owner;
		this.event = event;
	}

	public void onClick(final View view)
	{
		this.owner.refresh();
		if (this.owner.selectionListener != null && this.owner.activity != null)
			this.owner.selectionListener.showTimerEditor(this.owner.activity, false, this.event);
	}
}
