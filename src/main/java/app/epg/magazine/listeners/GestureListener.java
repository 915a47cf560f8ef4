/*
 * Turns touch gestures on the magazine view into clicks, flings and fling stops. Taps and long
 * presses go to the view's static dispatchClick with the touch coordinates and a distinct pair of
 * flags, while flings are handed to the view's static fling helper, which FlingRunnable animates.
 */
package app.epg.magazine.listeners;

import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public GestureListener(DreamMagazineView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        EpgManager.log("DoubleClick", false, false, false);
        // Double tap uses the flag pair true, true; long press and single tap use true, false and
        // false, false.
        DreamMagazineView.dispatchClick(view, e.getX(), e.getY(), true, true);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Touching down halts any running fling immediately, so the content stops under the
        // finger.
        DreamMagazineView.getScroller(view).forceFinished(true);

        ViewCompat.postInvalidateOnAnimation(view);

        // Returning true from onDown is needed for GestureDetector to keep delivering the later
        // scroll, fling and tap events.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Velocities are negated before the cast to int because the scroller position grows
        // opposite to the finger's direction, and FlingRunnable negates it again into the shift.
        DreamMagazineView.fling(view, (int) -velocityX, (int) -velocityY);
        return true;

    }

    @Override
    public void onLongPress(MotionEvent e) {
        EpgManager.log("LongClick", false, false, false);
        DreamMagazineView.dispatchClick(view, e.getX(), e.getY(), true, false);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // The scroll is reported as handled without any change made by this listener.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        EpgManager.log("SingleClick", false, false, false);
        DreamMagazineView.dispatchClick(view, e.getX(), e.getY(), false, false);

        return true;
    }

    public final DreamMagazineView view;
}
