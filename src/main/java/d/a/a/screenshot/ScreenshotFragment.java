/*
 * Fetches a screenshot through Enigma2Client in the background, shows it, and saves it as a PNG
 * file when the image is tapped. onCreateView inflates the layout, registers the fragment as a
 * property listener, wires ScreenshotClickListener and starts LoadScreenshotTask. That task writes
 * the bitmap into the shared screenshot field, and its onPostExecute replaces the text view with
 * the image. reloadBouquet, and VIEWSETTINGS_CHANGED through ScreenshotRefreshRunnable, hide the
 * image, show the text and start another task. onDestroyView cancels the stored task and
 * unregisters the listener.
 */
package d.a.a.screenshot;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.Preferences;
import app.backup.DreamFragment;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class ScreenshotFragment extends DreamFragment implements PropertyChangeListener {
	/**
	 * Written on the background thread by LoadScreenshotTask and read on the UI thread for display
	 * and saving; it is null until a load returns an image.
	 */
	public Bitmap screenshot;

	public View rootView = null;

	/**
	 * Holds only the task started in onCreateView; tasks started by reloadBouquet or
	 * ScreenshotRefreshRunnable are not stored here.
	 */
	public LoadScreenshotTask screenshotTask;

	/**
	 * Does nothing when no bitmap is loaded. Otherwise it writes to media/screenshots under
	 * external storage, using a name built from the current epoch milliseconds with a png
	 * extension.
	 */
	public void saveScreenshot() {
		EpgManager.getInstance(DreamFragment.mainActivity).isDataPolicyAccepted(DreamFragment.mainActivity);

		File saveDir;
		String fileName;

		// A failure while building the directory or the name is logged, and the method returns
		// without writing anything.
		try {
			if (screenshot == null) {
				return;
			}

			long now = GregorianCalendar.getInstance().getTimeInMillis();

			File root = Environment.getExternalStorageDirectory();
			saveDir = new File(String.format("%s%s%s", new Object[] { root.getAbsolutePath(), File.separator, "media/screenshots" }));
			fileName = String.format("dreamEPG_Screenshot_%s.%s", new Object[] { now, "png" });
		} catch (Exception e) {
			EpgManager.log(e.getMessage(), false, false, false);
			return;
		}

		// Any error from creating the directory through closing the stream is swallowed, so the
		// toast appears only after a complete write.
		try {
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}

			File saveFile = new File(saveDir, fileName);

			saveFile.createNewFile();

			FileOutputStream fOut = new FileOutputStream(saveFile);
			// PNG is lossless, so Bitmap.compress ignores the quality value 100.
			this.screenshot.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
			// A duration of 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(DreamFragment.mainActivity, getAppResources().getString(R.string.screenshot_saved) + " " + saveDir.getAbsolutePath() + "/" + fileName, 1).show();
		} catch (Exception e) {
		}
	}

	@Override
	public String getTitle() {
		return DreamFragment.mainActivity.getString(R.string.actionbar_screenshot);
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	@Override
	public List<EpgEvent> getEvents() {
		// Returns a new empty list on each call, because this view has no events.
		return new ArrayList<>();
	}

	@Override
	public EpgEvent getSelectedEvent() {
		return null;
	}

	@Override
	public void finishAction() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This registration is undone in onDestroyView by removing the fragment from
		// propertyListeners.
		EpgManager.getInstance(DreamFragment.mainActivity).addListener(this);

		rootView = inflater.inflate(R.layout.fragment_control_screenshot, container, false);

		ImageView imageView = (ImageView) rootView.findViewById(R.id.imageViewScreenshot);

		if (imageView != null) {
			imageView.setOnClickListener(new ScreenshotClickListener(this));
		}

		// The task is kept so onDestroyView can cancel it.
		this.screenshotTask = new LoadScreenshotTask(this);
		this.screenshotTask.execute(new String[0]);

		setupScrollListeners(rootView, null, null, null);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		try {
			if ((this.screenshotTask != null) && (!this.screenshotTask.isCancelled())) {
				String lastTask = "Cancelled AsyncTask: " + getClass().toString();
				// cancel(true) lets the running background work be interrupted.
				this.screenshotTask.cancel(true);
			}
		} catch (Exception localException) {
		}
		EpgManager.getInstance(DreamFragment.mainActivity).propertyListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events are ignored unless this fragment is the current one.
		if (("VIEWSETTINGS_CHANGED".equals(event.getPropertyName())) && (isCurrentFragment())) {
			DreamFragment.mainActivity.runOnUiThread(new ScreenshotRefreshRunnable(this));
		}
	}

	@Override
	public void reloadBouquet() {
		// Follows the same steps as ScreenshotRefreshRunnable.run: the image is hidden only when a
		// bitmap exists, the text view is shown, and a new load starts.
		ImageView imageView = (ImageView) this.rootView.findViewById(R.id.imageViewScreenshot);

		if (imageView != null && this.screenshot != null) {
			imageView.setVisibility(View.GONE);
		}

		TextView txtView = (TextView) this.rootView.findViewById(R.id.textViewScreenshot);

		if (txtView != null) {
			txtView.setVisibility(View.VISIBLE);
		}

		new LoadScreenshotTask(this).execute(new String[0]);
	}

	/**
	 * An inner class, so ScreenshotFragment.this and the fragment field refer to the same object
	 * when it is built with the owning fragment.
	 */
	class LoadScreenshotTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Fragment
		 */
		public final ScreenshotFragment fragment;

		/**
		 * Constructor
		 */
		public LoadScreenshotTask(ScreenshotFragment owner){
			this.fragment = owner;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Ignores the result argument. It always hides the text and broadcasts
			// REFRESH_FINISHED, but shows the image only when a bitmap was loaded.
			TextView txtView = (TextView) this.fragment.rootView.findViewById(R.id.textViewScreenshot);

			if (txtView != null) {
				txtView.setVisibility(View.GONE);
			}

			ImageView imageView = (ImageView) this.fragment.rootView.findViewById(R.id.imageViewScreenshot);

			if ((imageView != null) && (this.fragment.screenshot != null)) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(this.fragment.screenshot);
			}

			EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners("REFRESH_FINISHED", (Object) ScreenshotFragment.class.toString());
		}

		@Override
		public Boolean doInBackground(String[] params) {
			// The display width is passed with the request.
			int screenWidth = EpgManager.getInstance(ScreenshotFragment.this.getMainActivity()).getDisplaySize(ScreenshotFragment.this.getMainActivity()).x;

			Preferences p = Preferences.peekInstance();
			String key = p.toProfileKey("check_screen_video_screenshot");
			// Both profile options default to true when unset.
			boolean screenshotVideo = p.getPrefs().getBoolean(key, true);
			p = Preferences.peekInstance();
			key = p.toProfileKey("check_screen_osd_screenshot");
			boolean screenshotOsd = p.getPrefs().getBoolean(key, true);
			// If the request with final argument 1 returns null, it is repeated once with 0, and
			// the second result is stored whether or not it is null.
			ScreenshotFragment.this.screenshot = Enigma2Client.getInstance().getScreenshot(screenshotVideo, screenshotOsd, screenWidth, 1);

			if (ScreenshotFragment.this.screenshot == null) {
				EpgManager.log("Received empty screenshot", false, false, false);
				ScreenshotFragment.this.screenshot = Enigma2Client.getInstance().getScreenshot(screenshotVideo, screenshotOsd, screenWidth, 0);
			} else {
				EpgManager.log("Received screenshot", false, false, false);
			}
			return null;
		}
	}
}
