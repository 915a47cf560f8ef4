/*
 * Advances a running fling one frame at a time: each run reads the scroller's current offset into
 * the view's static shift values, asks for a redraw on the next animation frame and schedules
 * itself again.
 */
package app.epg.magazine.listeners;

import android.support.v4.view.ViewCompat;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;

public class FlingRunnable implements Runnable {
    
    public FlingRunnable(DreamMagazineView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Keeps reposting itself until the scroller has finished the fling
        if (DreamMagazineView.getScroller(view).computeScrollOffset()) {
            // Only one axis moves per fling: 0 updates the horizontal shift, 1 the vertical one,
            // and any other value just redraws.
            if (DreamMagazineView.getLastDragAxis(view) == 0) {
                DreamMagazineView.shiftX = DreamMagazineView.getScroller(view).getCurrX() * -1;
                // The shift is the negated scroller position, and clamping at zero keeps content
                // from moving past the left edge: currX 300 gives -300, while currX -50 would give
                // 50 and is set to 0.
                if (DreamMagazineView.shiftX > 0) {
                    DreamMagazineView.shiftX = 0.0f;
                }
            }
            else if (DreamMagazineView.getLastDragAxis(view) == 1) {
                // The vertical shift gets no clamp, so any scroller Y is taken as-is.
                DreamMagazineView.shiftY = DreamMagazineView.getScroller(view).getCurrY() * -1;
            }
            ViewCompat.postInvalidateOnAnimation(view);
            // Reposting every 10 ms continues the loop; once computeScrollOffset returns false,
            // nothing is posted and the fling stops.
            view.postDelayed(this, 10);
        }
    }
    
    public final DreamMagazineView view;
}
