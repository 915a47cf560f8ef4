/*
 * Runs on the UI thread for each RefreshTimerTask tick, resetting the owner's day and moving the
 * timeline to the current time unless the user has touched it since the last tick.
 */
package app.epg.timeline;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;

import java.util.GregorianCalendar;

public class TimelineAutoRefresher implements Runnable
{
		public final RefreshTimerTask owner;

		public TimelineAutoRefresher(RefreshTimerTask owner) {
				this.owner = owner;
		}

		@Override
		public void run() {

				// A recent touch, or a fragment that is not current, skips this tick and only
				// clears the touch flag, so refreshing resumes on the next tick.
				if (!DreamTimelineView.touchConsumed && owner.owner.isCurrentFragment()) {

						EpgManager.log("Timeline Autorefresh triggered", false, false, false);

						// The owner's day is reset before goToNow runs.
						TimelineFragment.setToday(owner.owner, GregorianCalendar.getInstance(EpgManager.getTimeZone()));

						if (TimelineFragment.getTimelineView(owner.owner) != null) {
								TimelineFragment.getTimelineView(owner.owner).goToNow();
						}
				} else {
						DreamTimelineView.touchConsumed = false;
				}
		}
}
