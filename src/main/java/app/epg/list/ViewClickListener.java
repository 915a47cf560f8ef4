/*
 * When built with expanded true, a click toggles the event's selection. Otherwise it logs the
 * event's display name, or "null", and opens the detail EPG view with the adapter's list view and
 * tag if no events are selected; if some are, it toggles instead. The toggled view is always the
 * one captured at construction, not the view passed to onClick.
 */
package app.epg.list;

import app.util.Strings;
import android.view.View;


import app.model2.EpgEvent;

public class ViewClickListener implements View.OnClickListener
{
	public final boolean expanded;
	public final EpgEvent event;
	public final BaseEventAdapter owner;
	public final View view;

	public ViewClickListener(final BaseEventAdapter owner, final boolean expanded, final View view, final EpgEvent event)
	{
		this.owner = owner;
		this.expanded = expanded;
		this.view = view;
		this.event = event;
	}

	public void onClick(final View view)
	{
		if (this.expanded)
        {
            this.owner.toggleSelection(this.view, this.event);
        }
		else
		{
            StringBuilder builder = Strings.builder("Clicked on event ");
            Strings.appendAndLog(builder, this.event != null ? this.event.getDisplayName() : "null", false, false, false);

			if (BaseEventAdapter.getEvents(this.owner).size() == 0)
			{
				this.owner.callbacks.showDetailEpgView(this.owner.getActivity(), this.event, this.owner.getListView(), this.owner.tag, false, false);
			}
			else
            {
                this.owner.toggleSelection(this.view, this.event);
            }
		}
	}
}
