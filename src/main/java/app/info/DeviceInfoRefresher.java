/*
 * Runs on the UI thread to refill a DeviceInfoFragment's views from its stored root view. It then
 * notifies EpgManager's listeners with REFRESH_FINISHED, passing the fragment class's string form
 * as the value.
 */
package app.info;

import android.content.Context;
import android.view.View;

import app.enigma.web.EpgManager;

public class DeviceInfoRefresher implements Runnable {
    public final DeviceInfoFragment fragment;

    public DeviceInfoRefresher(DeviceInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View rootView = DeviceInfoFragment.getRootView(fragment);
        fragment.populateViews(rootView);
        EpgManager.getInstance((Context) fragment.getMainActivity()).notifyListeners("REFRESH_FINISHED", (Object) DeviceInfoFragment.class.toString());
    }
}
