/*
 * Posted to the UI thread by ScreenshotFragment when view settings change, to reload the
 * screenshot. It hides the image only if a bitmap is loaded, shows the text view, and starts a new
 * LoadScreenshotTask whose onPostExecute reverses both.
 */
package d.a.a.screenshot;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrotec.dreamepg.free.R;

/**
 * Runnable to refresh the screenshot
 */
public class ScreenshotRefreshRunnable implements Runnable {
	/**
	 * Fragment
	 */
	public final ScreenshotFragment fragment;

	/**
	 * Constructor
	 */
	public ScreenshotRefreshRunnable(ScreenshotFragment owner){
		this.fragment = owner;
	}

	@Override
	public void run(){
		ImageView imageView = (ImageView) fragment.rootView.findViewById(R.id.imageViewScreenshot);

		if (imageView != null && fragment.screenshot != null) {
			imageView.setVisibility(View.GONE);
		}

		TextView txtView = (TextView) fragment.rootView.findViewById(R.id.textViewScreenshot);

		if (txtView != null) {
			txtView.setVisibility(View.VISIBLE);
		}

		// The task is not stored in screenshotTask, so onDestroyView does not cancel it.
		fragment.new LoadScreenshotTask(fragment).execute();
	}
}
