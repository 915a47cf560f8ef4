package app.epg.timeline;

public class TimelineRefreshTask implements Runnable {
		public final TimelineFragment owner;

		public TimelineRefreshTask(TimelineFragment owner) {
				this.owner = owner;
		}

		@Override
		public void run() {
				// Sets the fragment's own bouquet again through loadBouquet.
				owner.loadBouquet(owner.getBouquet());
		}
}
