/*
 * TimerTask that runs on the timer's thread and posts a TimelineAutoRefresher onto the owner
 * activity's UI thread.
 */
package app.epg.timeline;

import java.util.TimerTask;

public class RefreshTimerTask extends TimerTask
{
		public final TimelineFragment owner;

		public RefreshTimerTask(TimelineFragment owner) {
				this.owner = owner;
		}

		@Override
		public void run() {
				owner.getMainActivity().runOnUiThread(new TimelineAutoRefresher(this));
		}
}
