/*
 * Animation step that runs while the view's scroller is still moving. Each step copies the
 * scroller's current position into the horizontal or vertical offset, schedules a redraw and
 * reposts itself after 10 ms.
 */
package app.epg.timeline;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;

public class TimelineScroller implements Runnable {
		public final DreamTimelineView view;

		public TimelineScroller(DreamTimelineView view) {
				this.view = view;
		}

		@Override
		public void run() {
				if (DreamTimelineView.getScroller(view).computeScrollOffset()) {
						// Only the axis of the last touch moves: 0 sets scrollX and 1 sets the
						// shared static shiftY, both negated. Once computeScrollOffset returns
						// false, nothing is reposted and the loop stops.
						if (DreamTimelineView.getLastTouchAxis(view) == 0)
								view.scrollX = DreamTimelineView.getScroller(view).getCurrX() * -1;
						else if (DreamTimelineView.getLastTouchAxis(view) == 1)
								DreamTimelineView.shiftY = DreamTimelineView.getScroller(view).getCurrY() * -1;

						android.support.v4.view.ViewCompat.postInvalidateOnAnimation(view);
						view.postDelayed(this, 10);
				}
		}
}
