package app.epg.list;

import android.view.View;

import app.model2.EpgEvent;

/**
 * A long press toggles the event's selection on the view captured at construction, which need not
 * be the pressed view. toggleSelection's result is returned as the consumed flag.
 */
public class ViewLongClickListener implements View.OnLongClickListener
{
	public final EpgEvent event;
	public final BaseEventAdapter owner;
	public final View view;

	public ViewLongClickListener(final BaseEventAdapter owner, final View view, final EpgEvent event)
	{
		this.owner = owner;
		this.view = view;
		this.event = event;
	}

	public boolean onLongClick(final View view)
	{
		return this.owner.toggleSelection(this.view, this.event);
	}
}
