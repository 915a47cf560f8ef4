/*
 * Handles a click by refreshing the owning BaseEventAdapter and then opening the timer editor for
 * the stored event. The editor is opened only when the adapter has callbacks and an activity.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent;

public class SelectClickListenerX implements View.OnClickListener
{
	public final EpgEvent event;
	public final BaseEventAdapter owner;

	public SelectClickListenerX(final BaseEventAdapter owner, final EpgEvent event)
	{
		this.owner = owner;
		this.event = event;
	}

	public void onClick(View view)
	{
		this.owner.refresh();
		if (this.owner.callbacks != null && this.owner.getActivity() != null)
        {
            this.owner.callbacks.showTimerEditor(this.owner.getActivity(), false, this.event);
        }
	}
}
