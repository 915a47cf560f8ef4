/*
 * Handles OK in ManualIpDialog. It saves the typed address as the DEVICES profile setting, adds a
 * device entry for it at the front of the shared list, rebuilds the page adapter over that list,
 * and advances the wizard when the host is a WizardActivityMaterial. Nothing happens when the
 * dialog has no page.
 */
package app.wizard;

import android.content.DialogInterface;
import android.widget.EditText;

import app.adapter.DeviceAdapter;
import app.listeners.Preferences;
import app.model2.StreamSettings;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.free.R;

public class ManualDeviceListener implements DialogInterface.OnClickListener {

	public final ManualIpDialog dialog;
	public final EditText ipField;
	public final EditText deviceNameField;

	public ManualDeviceListener(ManualIpDialog manualIpDialog, EditText ipField, EditText deviceNameField) {
		super();
		dialog = manualIpDialog;
		this.ipField = ipField;
		this.deviceNameField = deviceNameField;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		String ipString = ipField.getText().toString();
		String deviceName = deviceNameField.getText().toString();
		if (ManualIpDialog.getPage(this.dialog) != null) {

			DeviceSearchPage page = ManualIpDialog.getPage(this.dialog);

			Preferences.getInstance(page.getWizard()).putProfileString("DEVICES", ipString);

			// Makes the name unique against the password values of existing entries,
			// case-insensitively, by appending counters. If "TV" exists it tries "TV2", and if
			// that exists too it tries "TV23".
			int i = 2;
			String tempDeviceName = deviceName;
			boolean alreadyPresent = true;
			while (alreadyPresent) {
				alreadyPresent = false;
				for (StreamSettings s2 : DeviceSearchPage.devices) {
					if (tempDeviceName.equalsIgnoreCase(s2.password)) {
						alreadyPresent = true;
						break;
					}
				}

				if (alreadyPresent) {
					tempDeviceName = tempDeviceName + i;
					i++;
				}
			}
			deviceName = tempDeviceName;

			StreamSettings ss = new StreamSettings("", ipString, deviceName);

			// Removes earlier entries with the same user value. Removing while iterating works
			// because the CopyOnWriteArrayList iterator walks a snapshot.
			for (StreamSettings s : DeviceSearchPage.devices) {
				if (s.user.equals(ss.user)) {
					DeviceSearchPage.devices.remove(s);
				}
			}

			DeviceSearchPage.devices.add(0, ss);
			// A new adapter over the same static list replaces the old one, so validate sees the
			// added entry.
			DeviceSearchPage.deviceAdapter = new DeviceAdapter(page.getWizard(), R.layout.listitem_devices, DeviceSearchPage.devices);

			if (page.getWizard() instanceof WizardActivityMaterial)
				((WizardActivityMaterial) page.getWizard()).advanceSlide();
		}
	}
}
