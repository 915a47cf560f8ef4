/*
 * Hides the progressSearchDevices bar when present and installs a fresh DeviceAdapter built from
 * DeviceSearchPage.devices on the list view. It reads the static DeviceSearchPage.pageView and
 * touches views, so it needs that set and the main thread.
 */
package app.wizard;

import android.view.View;
import android.widget.ProgressBar;

import app.adapter.DeviceAdapter;

import de.zenrotec.dreamepg.free.R;

public class DeviceAdapterUpdater implements Runnable {
	public final DeviceSearchPage owner;
	
	public DeviceAdapterUpdater(DeviceSearchPage p) {
		this.owner = p;
	}
	
	@Override
	public void run() {
		ProgressBar pb = (ProgressBar) DeviceSearchPage.pageView.findViewById(
				R.id.progressSearchDevices);
		
		if (pb != null)
			pb.setVisibility(View.GONE);
		DeviceSearchPage.deviceAdapter = new DeviceAdapter(owner.getWizard(),
				R.layout.listitem_devices, DeviceSearchPage.devices);
		
		DeviceSearchPage.getListView(owner).setAdapter(
				DeviceSearchPage.deviceAdapter);
	}
}
