package app.epg.timeline;

/**
 * Runnable that stores an Integer and passes it to the owner's timeline view through
 * setTimelineHeight when run, so the call can be posted.
 */
public class ScrollToPositionTask implements Runnable {
		public final TimelineFragment owner;
		public final Integer position;

		public ScrollToPositionTask(TimelineFragment owner, Integer position) {
				this.owner = owner;
				this.position = position;
		}

		@Override
		public void run() {
				TimelineFragment.getTimelineView(owner).setTimelineHeight(position);
		}
}
