/*
 * Task posted to the UI thread for VIEWSETTINGS_CHANGED. It replaces the fragment's adapter with a
 * new one over the same root view, resets the preview through updateScreenshot, then reloads the
 * bouquet.
 */
package app.remote;

import app.backup.DreamFragment;

public class ViewSettingsUpdate implements Runnable{
	public final RemoteControlFragment fragment;

	public ViewSettingsUpdate(RemoteControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		RemoteControlFragment.setRemoteController(this.fragment, new RemoteControlAdapter(DreamFragment.mainActivity, RemoteControlFragment.getRootView(this.fragment)));
		RemoteControlFragment.updateScreenshot(null, true, RemoteControlFragment.getRootView(this.fragment), true);
		fragment.reloadBouquet();
	}
}
