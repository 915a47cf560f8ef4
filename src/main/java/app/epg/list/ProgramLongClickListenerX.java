/*
 * Handles a long press on a program row for a BaseEventAdapter. It refreshes the adapter and calls
 * handlePiconClick with the long-press flag set to true. It returns true regardless of the key, so
 * the press is always reported as consumed.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent;

public class ProgramLongClickListenerX implements View.OnLongClickListener
{
	public final boolean forceReload;
	public final String key;
	public final BaseEventAdapter owner;
	public final EpgEvent event;

	public ProgramLongClickListenerX(final BaseEventAdapter owner, final String key, final EpgEvent event, final boolean forceReload)
	{
		this.owner = owner;
		this.key = key;
		this.event = event;
		this.forceReload = forceReload;
	}

	public boolean onLongClick(final View view)
	{
		if (this.key != null)
		{
			this.owner.refresh();
			this.owner.handlePiconClick(this.key, true, this.event, this.forceReload);
		}
		return true;
	}
}
