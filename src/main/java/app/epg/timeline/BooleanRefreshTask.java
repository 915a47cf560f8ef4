/*
 * Runnable that passes its stored Boolean to the owner's timeline view through setTimelineDesc, so
 * the call can be posted and run later.
 */
package app.epg.timeline;

public class BooleanRefreshTask implements Runnable {
		public final TimelineFragment owner;
		public final Boolean enabled;

		public BooleanRefreshTask(TimelineFragment owner, Boolean enabled) {
				this.owner = owner;
				this.enabled = enabled;
		}

		@Override
		public void run() {
				// enabled is unboxed here and so must not be null.
				TimelineFragment.getTimelineView(owner).setTimelineDesc(enabled.booleanValue());
		}
}
