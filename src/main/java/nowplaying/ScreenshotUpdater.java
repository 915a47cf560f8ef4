/*
 * When a screenshot event arrives and the preview preference (default true) is on, the bitmap is
 * placed in the list header and the header is made visible. A null value is ignored, so the
 * previous image stays.
 */
package nowplaying;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.listeners.Preferences;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

/**
 * Applies newly captured screenshot data to the preview view when the receiver
 * reports a fresh screenshot.
 */
public class ScreenshotUpdater implements Runnable {

    public final NowPlayingFragment f;
    public final PropertyChangeEvent event;

    public ScreenshotUpdater(NowPlayingFragment f, PropertyChangeEvent event) {
        this.f = f;
        this.event = event;
    }

    @Override
    public void run() {
        if (Preferences.peekInstance().getPrefs().getBoolean(
                Preferences.peekInstance().toProfileKey("check_showpreview_nowplaying"), true)
                && (event.getNewValue() != null)) {
            ImageView imgView = NowPlayingFragment.getRootView(f).findViewById(R.id.imageViewScreenshot);
            // The event's new value must be a Bitmap, or this cast fails.
            imgView.setImageBitmap((Bitmap) event.getNewValue());
            // The header may have been hidden by an event with no name or by a settings change.
            imgView.setVisibility(View.VISIBLE);
            Bitmap bm = (Bitmap) event.getNewValue();
            bm.getHeight();
        }
    }
}
