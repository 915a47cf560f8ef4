/*
 * When no events are selected, a click opens the detail EPG view for this event, passing the
 * adapter's list view and filter text. Once any event is selected, clicks toggle this event's
 * selection on the clicked view instead.
 */
package app.epg.list;

import android.view.View;
import android.widget.ListView;

import app.model2.EpgEvent;

public class SelectClickListener implements View.OnClickListener
{
	public final EpgEvent event;
	public final EpgCursorAdapter owner;

	public SelectClickListener(final EpgCursorAdapter owner, final EpgEvent event)
	{
		this.owner = owner;
		this.event = event;
	}

	public void onClick(View view)
	{
		if (EpgCursorAdapter.getSelectedEvents(this.owner).size() == 0)
		{
			this.owner.selectionListener.showDetailEpgView(this.owner.activity, this.event, (ListView) this.owner.listView, this.owner.filterText, false, false);
		}
		else
		{
			this.owner.toggleSelection(view, this.event);
		}
	}
	
}
