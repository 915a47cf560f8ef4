package app.epg.timeline;

/**
 * Runnable that stores an Integer and passes it to the owner's timeline view through
 * setTimelineFont when run, so the call can be posted.
 */
public class ScrollToPositionRunnable implements Runnable {
		public final TimelineFragment owner;
		public final Integer position;

		public ScrollToPositionRunnable(TimelineFragment owner, Integer position) {
				this.owner = owner;
				this.position = position;
		}

		@Override
		public void run() {
				TimelineFragment.getTimelineView(owner).setTimelineFont(position);
		}
}
