/*
 * A long press toggles the stored event's selection on the pressed view. Whether the press counts
 * as consumed is whatever toggleSelection returns.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent;

public class SelectLongClickListener implements View.OnLongClickListener
{
	public final EpgEvent event;
	public final EpgCursorAdapter owner;

	public SelectLongClickListener(final EpgCursorAdapter owner, final EpgEvent event)
	{
		this.owner = owner;
		this.event = event;
	}

	public boolean onLongClick(final View view)
	{
		return this.owner.toggleSelection(view, this.event);
	}
	
}
