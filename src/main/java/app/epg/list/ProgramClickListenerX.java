/*
 * Handles a click on a program row for a BaseEventAdapter. It refreshes the adapter, then calls
 * handlePiconClick with the key, event and reload flag, passing false for the long-press flag. A
 * null key makes the click a no-op.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent;

public class ProgramClickListenerX implements View.OnClickListener
{
	public final boolean forceReload;
	public final String key;
	public final BaseEventAdapter owner;
	public final EpgEvent event;

	public ProgramClickListenerX(final BaseEventAdapter owner, final String key, final EpgEvent event, final boolean forceReload)
	{
		this.owner = owner;
		this.key = key;
		this.event = event;
		this.forceReload = forceReload;
	}

	public void onClick(final View view)
	{
		if (this.key != null)
		{
			this.owner.refresh();
			this.owner.handlePiconClick(this.key, false, this.event, this.forceReload);
		}
	}
}
