/*
 * Task posted to the UI thread for ACTIVE_SCREENSHOT. A non-null new value is cast to Bitmap and
 * shown through updateScreenshot with useVideo and showOnError false, so a null value never hides
 * the preview.
 */
package app.remote;

import android.graphics.Bitmap;

import java.beans.PropertyChangeEvent;

public class ScreenshotUpdate implements Runnable{
	public final RemoteControlFragment fragment;
	public final PropertyChangeEvent event;

	public ScreenshotUpdate(RemoteControlFragment fragment, PropertyChangeEvent event) {
		this.fragment = fragment;
		this.event = event;
	}

	@Override
	public void run() {
        if (event.getNewValue() != null) {
            Bitmap result = (Bitmap) event.getNewValue();
            RemoteControlFragment.updateScreenshot(result, false, RemoteControlFragment.getRootView(this.fragment), false);
            result.getHeight();
        }
	}
}
