package d.a.a.screenshot;

import android.view.View;

/**
 * Click listener for the screenshot image
 */
public class ScreenshotClickListener implements View.OnClickListener {
	/**
	 * Fragment
	 */
	public final ScreenshotFragment fragment;

	/**
	 * Constructor
	 */
	public ScreenshotClickListener(ScreenshotFragment owner){
		this.fragment = owner;
	}

	/**
	 * Tapping the image saves the current screenshot; nothing happens while none is loaded.
	 */
	@Override
	public void onClick(View view){
		fragment.saveScreenshot();
	}
}
