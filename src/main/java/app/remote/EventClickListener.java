/*
 * Click handler that keeps a fragment, an activity and an event, and on click asks the owning
 * DreamFragment to show the detail EPG view for that event, with null and false for the remaining
 * arguments.
 */
package app.remote;

import android.app.Activity;
import android.view.View;

import app.backup.DreamFragment;
import app.model2.EpgEvent;

public final class EventClickListener implements View.OnClickListener {
	public final DreamFragment owner;
	public final Activity act;
	public final EpgEvent event;

	public EventClickListener(DreamFragment owner, Activity act, EpgEvent nowEvent) {
		this.owner = owner;
		this.act = act;
		this.event = nowEvent;
	}

	@Override
	public void onClick(View clickedItem) {
		this.owner.showDetailEpgView(act, this.event, null, null, false, false);
	}
}
