/*
 * Gesture listener for a timeline view: taps become dispatchTap calls, a fling starts fling
 * scrolling, and a new touch stops any running fling.
 */
package app.epg.timeline;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;

/**
 * Gestures are implemented here.
 */
public class TimelineGestureListener extends GestureDetector.SimpleOnGestureListener
{
		public final DreamTimelineView view;

		public TimelineGestureListener(DreamTimelineView v) {
				this.view = v;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
				EpgManager.log("DoubleClick", false, false, false);
				// The two flags separate the tap kinds: single tap (false, false), long press
				// (true, false) and double tap (true, true).
				DreamTimelineView.dispatchTap(view, event.getX(), event.getY(), true, true);
				return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling and schedules a redraw. Returning true
				// claims the gesture so the detector keeps delivering later events.
				DreamTimelineView.getScroller(view).forceFinished(true);
				android.support.v4.view.ViewCompat.postInvalidateOnAnimation(view);
				return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocities are negated here, and TimelineScroller negates the scroller positions
				// again when it applies them.
				DreamTimelineView.flingScroll(view, (int) -velocityX, (int) -velocityY);
				return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
				EpgManager.log("LongClick", false, false, false);
				DreamTimelineView.dispatchTap(view, event.getX(), event.getY(), true, false);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are not acted on here; returning true only marks them as consumed.
				return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
				EpgManager.log("SingleClick", false, false, false);
				DreamTimelineView.dispatchTap(view, event.getX(), event.getY(), false, false);
				return true;
		}
}
