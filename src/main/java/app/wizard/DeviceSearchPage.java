/*
 * Runs a wizard step that finds TV devices on the local network and lets the user choose which
 * ones to keep. attachView starts a DeviceScanTask. Its background discoverDevices first announces
 * devices saved in preferences, then sends SSDP search requests and reads the replies, announcing
 * each result as a DEVICE_DISCOVERED event. propertyChange receives those events, merges them into
 * the static devices list and posts adapter updates to the UI thread. State lives in static fields
 * shared with ManualDeviceListener and the scan task, and clearing searching ends the receive
 * loop. validate saves the enabled devices or, when none are enabled, offers manual IP entry.
 */
package app.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import app.adapter.DeviceAdapter;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.model2.StreamSettings;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wizard page that searches the network for Android/Fire TV devices via SSDP and lets the user select them.
 */
public class DeviceSearchPage extends WizardFragment implements PropertyChangeListener {
	private static final String EXTRA_KEY = "key";

	/**
	 * Merged device list shown by the page. It is static so that ManualDeviceListener and the
	 * discovery events write to the same list. CopyOnWriteArrayList lets entries be removed while
	 * the list is being iterated, because its iterators walk a snapshot.
	 */
	public static CopyOnWriteArrayList<StreamSettings> devices = new CopyOnWriteArrayList<StreamSettings>();

	/**
	 * The receive loop in discoverDevices keeps going only while this is true. validate,
	 * showManualDialog and onPostExecute clear it.
	 */
	public static boolean searching = false;

	public ListView listView;

	/**
	 * Root view of the most recently attached page, which onPostExecute uses to find the progress
	 * bar.
	 */
	public static View pageView;

	/**
	 * Adapter over the device list. validate reads the enabled flags from it, and
	 * ManualDeviceListener replaces it with a new one.
	 */
	public static DeviceAdapter deviceAdapter;
	/**
	 * The running scan, or null once onPostExecute has finished. validate and showManualDialog
	 * cancel it.
	 */
	public static AsyncTask<String, Void, Boolean> scanTask = null;

	public static ListView getListView(DeviceSearchPage page) {
		return page.listView;
	}

	/**
	 * Treats two entries as the same device when password and host both match, or when user
	 * matches. Null fields in a list entry never match. A list entry with user "x" matches a probe
	 * with user "x" even if their hosts differ.
	 */
	public final boolean containsDevice(List<StreamSettings> testlist, StreamSettings streamSettings) {
		for (StreamSettings s : testlist) {
			if (s.password != null && s.password.equals(streamSettings.password) && s.host != null && s.host.equals(streamSettings.host)) {
				return true;
			}
			if (s.user != null && s.user.equals(streamSettings.user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same two match rules as containsDevice, but copies host, password and enabled into
	 * every matching entry, not only the first.
	 */
	public final void updateDevice(List<StreamSettings> testlist, StreamSettings streamSettings) {
		for (StreamSettings s : testlist) {
			if (s.password != null && s.password.equals(streamSettings.password) && s.host != null && s.host.equals(streamSettings.host)) {
				s.host = streamSettings.host;
				s.password = streamSettings.password;
				s.enabled = streamSettings.enabled;

			}
			if (s.user != null && s.user.equals(streamSettings.user)) {
				s.host = streamSettings.host;
				s.password = streamSettings.password;
				s.enabled = streamSettings.enabled;
			}
		}
	}

	@Override
	public boolean validate() {

		DeviceAdapter adapter = deviceAdapter;

		// There are three outcomes. With at least one enabled entry, the step saves and advances.
		// With entries but none enabled, or with no adapter or no entries, a dialog offering
		// manual IP entry appears and the step is blocked.
		if (adapter != null && adapter.getCount() > 0 && adapter.countEnabled() > 0) {
			// Joins the user values of enabled rows with ';' in list order, so enabled rows with
			// users a and c give "a;c".
			String ipString = "";
			for (int i = 0; i < adapter.getCount(); i++) {
				StreamSettings s = adapter.getItem(i);
				if (s.enabled) {
					if (ipString.length() > 0) {
						ipString = ipString + ";" + s.user;
					} else {
						ipString = s.user;
					}
				}
			}

			Preferences.getInstance(getWizard()).putProfileString("DEVICES", ipString);

			// Ends the receive loop once its current receive returns, and cancels the task, so
			// scanning stops when the step is left.
			searching = false;
			if (scanTask != null)
				scanTask.cancel(true);

			return true;
		} else if (adapter != null && adapter.getCount() > 0 && adapter.countEnabled() == 0) {
			AlertDialog.Builder b = new AlertDialog.Builder(getWizard(), EpgManager.getInstance(getWizard()).getDialogTheme());
			b.setTitle(R.string.nodevice_selected_title);
			b.setMessage(R.string.androidtv_nodevice_selected_msg);
			b.setNegativeButton(R.string.close, null);
			b.setPositiveButton(R.string.enterip, new ApplyClickListener(this));
			Dialog d = b.create();
			// Failures from show are swallowed, and the step stays blocked either way.
			try {
				d.show();
			} catch (Exception e) {
			}
			return false;
		} else {

			AlertDialog.Builder b = new AlertDialog.Builder(getWizard(), EpgManager.getInstance(getWizard()).getDialogTheme());
			b.setTitle(R.string.nodevices_found_title);
			b.setMessage(R.string.androidtv_nodevices_found_msg);
			b.setNegativeButton(R.string.close, null);
			b.setPositiveButton(R.string.enterip, new ApplyClickListener(this));
			Dialog d = b.create();
			try {
				d.show();
			} catch (Exception e) {
			}

			return false;
		}
	}

	/**
	 * Refresh opens manual entry instead of starting a new scan.
	 */
	@Override
	public void refresh() {
		showManualDialog();
	}

	/**
	 * Stops the scan before showing ManualIpDialog and hands it this page, which
	 * ManualDeviceListener reads back through getPage. Any exception, including one from a null
	 * wizard, is ignored and no dialog appears.
	 */
	public void showManualDialog() {
		ManualIpDialog dialog = new ManualIpDialog();

		try {
			dialog.page = DeviceSearchPage.this;

			searching = false;
			if (scanTask != null)
				scanTask.cancel(true);

			dialog.show(getWizard().getFragmentManager(), "fragment_manual_dialog");
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the key argument under EXTRA_KEY in the fragment's arguments.
	 */
	public static DeviceSearchPage newInstance(String key) {
		Bundle args = new Bundle();
		args.putString(EXTRA_KEY, key);

		DeviceSearchPage fragment = new DeviceSearchPage();
		fragment.setArguments(args);
		return fragment;
	}

	public DeviceSearchPage() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.wizard_tv_01_setup;
	}

	@Override
	public void attachView(View rootView) {

		// Kept in a static field so that onPostExecute can find the progress bar.
		pageView = rootView;

		EpgManager.log("DEBUG: onShowPage()", false, false, false);

		// Registers for the DEVICE_DISCOVERED events that discoverDevices sends.
		EpgManager.getInstance(getWizard()).addListener(this);

		listView = (ListView) rootView.findViewById(R.id.ListViewDevices);
		int dps = EpgManager.getInstance(getWizard()).getScreenHeight();

		ScrollView mainScrollView = (ScrollView) rootView.findViewById(R.id.scrollViewTV);
		if (listView != null) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Heights are fractions of getScreenHeight. With 1080, the list gets 300 and the
			// scroll view gets 568.
			params.height = (int) (dps / 3.6);
		}

		if (mainScrollView != null) {
			ViewGroup.LayoutParams params = mainScrollView.getLayoutParams();
			params.height = (int) (dps / 1.9);
		}

		// Starts a scan only when none is running. Re-attaching during a scan keeps the existing
		// list and task.
		if (!searching) {
			// Clears earlier results and the adapter before the new scan begins.
			devices.clear();
			EpgManager.log("DEBUG: startSearch() " + DeviceSearchPage.devices.size(), false, false, false);

			ArrayAdapter<StreamSettings> list = deviceAdapter;
			if (list != null)
				list.clear();

			ProgressBar progress1 = (ProgressBar) pageView.findViewById(R.id.progressSearchDevices);
			if (progress1 != null) {
				progress1.setVisibility(View.VISIBLE);
			}

			if (!searching) {
				searching = true;
				devices.clear();

				// Passing true makes discoverDevices use 5 s timeouts and retry.
				// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
				// waiting in the default serial queue.
				scanTask = new DeviceScanTask(getWizard(), this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
			}
		}
	}

	/**
	 * Guesses, case-insensitively, whether a device is a TV from its UPnP friendlyName and
	 * modelName. For example, friendlyName "55PUS6501" matches through "55pu", "65OLED805" matches
	 * through the digits-then-OL rule, and any modelName containing "fire" matches through the
	 * substring rules. When both names are null the result is false.
	 */
	public final boolean isAndroidTvDevice(String deviceName, String modelName) {
		if ("Nexus Player".equalsIgnoreCase(deviceName) || "Nexus Player".equalsIgnoreCase(modelName))
			return true;

		if ((modelName != null && modelName.toLowerCase().contains("androidtv")) || (deviceName != null && deviceName.toLowerCase().contains("androidtv")) || (modelName != null && modelName.toLowerCase().contains("android tv")) || (deviceName != null && deviceName.toLowerCase().contains("android tv")) || ("FireTV".equalsIgnoreCase(modelName))
				|| (deviceName != null && deviceName.toLowerCase().contains("amazon")) || (modelName != null && modelName.toLowerCase().contains("amazon")) || (modelName != null && modelName.toLowerCase().contains("fire")) || (deviceName != null && deviceName.toLowerCase().contains("fire"))) {
			return true;
		}

		if (deviceName != null) {
			if (deviceName.toLowerCase().contains("55pu"))
				return true;
			if (deviceName.length() >= 3) {
				// two digits followed by "P"
				if (isDigit(deviceName.charAt(0)) && isDigit(deviceName.charAt(1)) && ('P' == deviceName.charAt(2) || 'p' == deviceName.charAt(2)))
					return true;
				// two digits followed by "OL"
				if (deviceName.length() >= 4 && isDigit(deviceName.charAt(0)) && isDigit(deviceName.charAt(1)) && ('O' == deviceName.charAt(2) || 'o' == deviceName.charAt(2)) && ('L' == deviceName.charAt(3) || 'l' == deviceName.charAt(3))) {
					return true;
				}
			}
		}

		if (deviceName != null && deviceName.toLowerCase().contains("mibox"))
			return true;

		return false;
	}

	/**
	 * Accepts only ASCII 0 to 9, unlike Character.isDigit, which also accepts other Unicode
	 * digits.
	 */
	public final boolean isDigit(char c) {
		if ('0' == c || '1' == c || '2' == c || '3' == c || '4' == c || '5' == c || '6' == c || '7' == c || '8' == c || '9' == c)
			return true;
		return false;
	}

	/**
	 * Returns the devices that one round found. advertize selects 5 s instead of 30 s receive
	 * timeouts and turns on retrying. The local devices list shadows the static field, and the
	 * page learns of devices through DEVICE_DISCOVERED notifications rather than through the
	 * return value.
	 */
	public List<StreamSettings> discoverDevices(boolean advertize, int retries) {
		EpgManager.log("Starting device discovery...", false, false, false);
		// Prepare a list to hold devices
		List<StreamSettings> devices = new ArrayList<StreamSettings>();

		// Holds the sender addresses already handled in this round. Later packets from the same
		// sender are skipped, so each address is looked up once per round.
		List<String> notifiedIps = new ArrayList<String>();

		Preferences sharedPrefs = Preferences.getInstance(getWizard());

		String installedDevicesPreferenceName = sharedPrefs.toProfileKey("DEVICES_INSTALLED");
		String installedDevicesPrefs = sharedPrefs.getPrefs().getString(installedDevicesPreferenceName, "");
		// Saved devices are stored as parallel ';'-separated lists of addresses and names, and a
		// missing name at the same index falls back to a default. An empty preference splits into
		// one empty string, which the trim check skips.
		String[] installedDevices = installedDevicesPrefs.split(";");

		Preferences namePrefs = Preferences.getInstance(getWizard());
		String installedDeviceNamesPreferenceName = namePrefs.toProfileKey("DEVICES_INSTALLED_NAMES");
		String installedDeviceNamesPrefs = namePrefs.getPrefs().getString(installedDeviceNamesPreferenceName, "");
		String[] installedDeviceNames = installedDeviceNamesPrefs.split(";");

		for (int i = 0; i < installedDevices.length; i++) {
			if (installedDevices[i].trim().length() > 0) {
				String deviceName = "Android/Fire TV";
				if (installedDeviceNames.length > i)
					deviceName = installedDeviceNames[i];

				StreamSettings deviceSSD1 = new StreamSettings("", installedDevices[i], deviceName, true);
				// Marked secure so that propertyChange replaces this stored entry when the same
				// device is found on the network.
				deviceSSD1.secure = true;
				devices.add(deviceSSD1);
				EpgManager.getInstance(getWizard()).notifyListeners("DEVICE_DISCOVERED", deviceSSD1);
			}
		}

		MulticastSocket multicastSocket = null;
		try {
			EpgManager.log("My IP: " + EpgManager.getLocalIpAddress(), false, false, false);
			String SSDP_IP = "239.255.255.250";
			int SSDP_PORT = 1900;
			InetAddress group = InetAddress.getByName(SSDP_IP);
			multicastSocket = new MulticastSocket(SSDP_PORT);
			multicastSocket.setReuseAddress(true);

			if (advertize)
				multicastSocket.setSoTimeout(5000);
			else
				multicastSocket.setSoTimeout(30000);

			multicastSocket.joinGroup(group);

			// An SSDP search for all root devices. MX 3 lets devices delay their replies by up to
			// 3 seconds.
			String DISCOVERY_MESSAGE = "M-SEARCH * HTTP/1.1\r\n" + "ST: upnp:rootdevice\r\n" + "MX: 3\r\n" + "MAN: \"ssdp:discover\"\r\n" + "HOST: 239.255.255.250:1900\r\n" + "\r\n";

			byte[] sendData = DISCOVERY_MESSAGE.getBytes("UTF-8");
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, group, SSDP_PORT);
			multicastSocket.send(sendPacket);

			// Each pass blocks in receive until a packet arrives. A timeout throws
			// SocketTimeoutException, which leaves the loop through the catch. Clearing searching
			// takes effect only after the next packet, because the condition is tested after
			// receive.
			do {

				byte[] responseData = new byte[8192];
				DatagramPacket responsePacket = new DatagramPacket(responseData, responseData.length);
				multicastSocket.receive(responsePacket);

				String notifiedIp = responsePacket.getAddress().getHostAddress();

				if (notifiedIps.contains(notifiedIp)) {
					continue;
				} else {
					notifiedIps.add(notifiedIp);
				}

				// The SSDP reply leads to a fetched device description, whose modelName and
				// friendlyName tags feed the TV check.
				String responseHeaders = EpgManager.getInstance(getWizard()).parseSsdpResponse(responsePacket);
				String descriptionXml = EpgManager.getInstance(getWizard()).fetchUrlContent(responseHeaders);

				String modelName = EpgManager.getInstance(getWizard()).extractTag(descriptionXml, "modelName");
				String deviceName = EpgManager.getInstance(getWizard()).extractTag(descriptionXml, "friendlyName");
				StreamSettings deviceSSD = new StreamSettings(EpgManager.getMacAddress(notifiedIp), notifiedIp, deviceName, false);
				EpgManager.log("Device found: " + deviceSSD.user + "/" + deviceSSD.host, false, false, false);
				// New devices that pass the TV check go to the front, enabled, and the others go
				// to the end, disabled. Known devices are updated in place and announced again.
				if (!containsDevice(devices, deviceSSD)) {

					// Replies matching either of these two addresses are dropped without an event.
					// Their sender is already in notifiedIps, so it is ignored for the rest of the
					// round.
					if (deviceSSD.user.equals("192.168.1.49") || (deviceSSD.user.equals("192.168.49.1"))) {
						continue;
					}

					if (isAndroidTvDevice(deviceName, modelName)) {
						deviceSSD.enabled = true;
						devices.add(0, deviceSSD);
					} else {
						deviceSSD.enabled = false;
						devices.add(deviceSSD);
					}
					EpgManager.getInstance(getWizard()).notifyListeners("DEVICE_DISCOVERED", deviceSSD);
				} else {
					if (isAndroidTvDevice(deviceName, modelName)) {
						deviceSSD.enabled = true;
					}
					updateDevice(devices, deviceSSD);
					EpgManager.getInstance(getWizard()).notifyListeners("DEVICE_DISCOVERED", deviceSSD);
				}

			} while (searching);

		} catch (Exception e) {
			// A timeout is the normal end of a round and is not logged.
			if (!(e instanceof SocketTimeoutException)) {
				EpgManager.log("Error while scanning devices " + e.toString(), false, false, false);
			}
		} finally {
			if (multicastSocket != null) {
				multicastSocket.close();
			}
		}

		// Starts another round while searching is still true. With retries 10 from DeviceScanTask
		// this allows at most 12 rounds (retries 10 down to -1). Each round has its own socket and
		// list, and the nested call's result is discarded.
		if (advertize && retries >= 0 && searching) {
			discoverDevices(advertize, retries - 1);
		}
		return devices;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Adapter changes are posted to the UI thread with runOnUiThread.
		if ("DEVICE_DISCOVERED".equals(evt.getPropertyName())) {

			StreamSettings newDevice = (StreamSettings) evt.getNewValue();

			// Removes the first secure (stored) entry that matches the event by password and host,
			// or by user, so a network result replaces the saved one.
			for (StreamSettings s : devices) {
				if (s.isSecure()) {
					if (s.password != null && s.password.equals(newDevice.password) && s.host != null && s.host.equals(newDevice.host)) {
						devices.remove(s);
						break;
					}
					if (s.user != null && s.user.equals(newDevice.user)) {
						devices.remove(s);
						break;
					}

				}
			}

			// Unknown devices are appended and the adapter is updated, while known ones only
			// trigger a refresh.
			if (!containsDevice(devices, newDevice)) {

				devices.add(newDevice);

				if (devices.size() > 0) {

					getWizard().runOnUiThread(new DeviceAdapterUpdater(this));
				}
			} else {

				if (devices.size() > 0) {

					getWizard().runOnUiThread(new DeviceAdapterRefresher(this));
				}
			}
		}
	}

	/**
	 * Runs discoverDevices off the UI thread, then restores the page's buttons and progress bar
	 * when it ends.
	 */
	class DeviceScanTask extends AsyncTask<String, Void, Boolean> {
		public DeviceSearchPage page;
		public boolean autoSearch;
		public List<StreamSettings> foundDevices;

		public DeviceScanTask(Activity hostActivity, DeviceSearchPage context, boolean autoSearch) {
			super();

			this.page = context;
			this.autoSearch = autoSearch;
		}

		@Override
		public Boolean doInBackground(String... params) {
			// foundDevices holds the first round's list, and the result value is always null.
			foundDevices = discoverDevices(autoSearch, 10);
			return null;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Both wizard buttons are re-enabled with their labels reset, and the progress bar is
			// hidden.
			Button neutralButton = (Button) page.getWizard().findViewById(R.id.neutral_button_left);

			if (neutralButton != null) {
				neutralButton.setText(page.getAppResources().getString(R.string.autodetect_androidtv));
				neutralButton.setEnabled(true);
			}
			// Clearing scanTask and searching lets the next attachView start a fresh scan.
			ProgressBar progress1 = (ProgressBar) pageView.findViewById(R.id.progressSearchDevices);
			progress1.setVisibility(View.GONE);
			scanTask = null;

			searching = false;

			neutralButton = (Button) page.getWizard().findViewById(R.id.neutral_button_right);

			if (neutralButton != null) {
				neutralButton.setText(page.getAppResources().getString(R.string.enterip));
				neutralButton.setEnabled(true);
			}

		}
	}
}
