/*
 * Second page of an Android TV setup wizard: it probes the devices already listed by
 * DeviceSearchPage over HTTP, shows the results in a checkable list, and on validation pushes the
 * current profile's receiver settings to each chosen device. attachView or onPageShown starts a
 * DeviceSearchTask on a worker thread, and its onPostExecute hands the probed entries to
 * onDevicesFound, which builds the static deviceAdapter that validate reads. The searching flag
 * keeps a second search from starting and also stops a running one early. validate saves the
 * chosen devices to the profile, starts one SendSetupTask per device and closes the wizard.
 */
package app.wizard;

import app.listeners.Preferences;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.adapter.AppDeviceAdapter;
import app.enigma.web.EpgManager;
import app.enigma.web.WebClient;
import app.model2.StreamSettings;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class AndroidTvSetupFragment extends WizardFragment {

	/**
	 * Static, so it outlives this instance; onDevicesFound uses it to hide the progress bar and
	 * find the list view.
	 */
	public static View rootView;
	public ListView deviceList;
	/**
	 * True from the moment a search task starts until onDevicesFound runs or validate ends the
	 * wizard; DeviceSearchTask checks it after every entry.
	 */
	public boolean searching;
	/**
	 * Static and replaced only when a search returns at least one device, so a search that finds
	 * nothing keeps the previous list.
	 */
	public static AppDeviceAdapter deviceAdapter;
	/**
	 * Held so validate can cancel a search still running; a cancelled AsyncTask skips
	 * onPostExecute.
	 */
	public static AsyncTask<String, Void, Boolean> searchTask;

	@Override
	public void attachView(View rootView) {
		this.rootView = rootView;
		try {

			if (!isSearching(this)) {
				((ProgressBar) rootView.findViewById(R.id.progressSearchDevices))
						.setVisibility(View.VISIBLE);
				if (!isSearching(this)) {
					searching = true;
					// THREAD_POOL_EXECUTOR lets the probe run beside other AsyncTasks instead of
					// queueing behind them on the serial default executor.
					searchTask = new DeviceSearchTask(this.getWizard(),
							this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Object[]) null);
				}
			}
		} catch (Exception e) {

		}
	}

	public static boolean isSearching(AndroidTvSetupFragment androidTvSetupFragment) {
		return androidTvSetupFragment.searching;
	}

	@Override
	public boolean validate() {
		// Passes only when both counts are above zero and equal: 2 checked with 2 installed
		// passes, while 2 checked with 1 installed, or nothing checked, shows the dialog.
		if (deviceAdapter == null
				|| deviceAdapter.countChecked() <= 0
				|| deviceAdapter.countInstalled() <= 0
				|| deviceAdapter.countChecked() != deviceAdapter
						.countInstalled()) {

			AlertDialog.Builder alertDialogBuilder = null;

			Activity activity = this.getWizard();
			EpgManager.getInstance(this.getWizard()).getDialogTheme();
			alertDialogBuilder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
			// The singular title is used only when the list holds exactly one device and it lacks
			// the app; every other failure gets the plural title with the same message.
			if (deviceAdapter != null && deviceAdapter.getCount() == 1
					&& deviceAdapter.countInstalled() == 0) {
				alertDialogBuilder.setTitle(R.string.app_notinstalled_title);
				alertDialogBuilder
						.setMessage(R.string.androidtv_app_notinstalled_msg);
			} else {
				alertDialogBuilder.setTitle(R.string.app_notinstalled_many_title);
				alertDialogBuilder.setMessage(R.string.androidtv_app_notinstalled_msg);
			}
			alertDialogBuilder.setPositiveButton(R.string.close, null);
			AlertDialog alertDialog = alertDialogBuilder.create();
			try {
				alertDialog.show();
			} catch (Exception e) {
				//ignore
			}
		} else {
			// Builds two semicolon-joined lists in matching order from enabled entries only, one
			// of their user values and one of their password values; enabled users a and b give
			// devices = a;b.
			String devices = "";
			String devicesInstalledNames = "";
			for (int i = 0; i < deviceAdapter.getCount(); i++) {
				StreamSettings entry = deviceAdapter.getItem(i);
				if (!entry.enabled) {
					continue;
				}
				if (devices.length() > 0) {
					devices = devices + ";" + entry.user;
					devicesInstalledNames = devicesInstalledNames + ";" + entry.password;
				} else {
					devices = entry.user;
					devicesInstalledNames = entry.password;
				}
				// Setup data goes only to entries whose debug flag stayed false after the /setup
				// probe.
				if (!entry.debug) {
					new SendSetupTask(this.getWizard(), this, entry)
					.execute(new String[0]);
				}
			}

			Preferences.getInstance(
					getWizard()).putProfileString("DEVICES", devices);
			Preferences.getInstance(
					getWizard()).putProfileString("DEVICES_INSTALLED", devices);
			Preferences.getInstance(
					getWizard()).putProfileString("DEVICES_INSTALLED_NAMES", devicesInstalledNames);
			// Clearing the flag stops DeviceSearchTask at its next check, and the cancel keeps
			// onDevicesFound from running after the wizard closes.
			if (searchTask != null) {
				searchTask.cancel(true);
			}
			searching = false;

			getWizard().finish();
		}
		// Returns false on both paths; on success the page is left through finish() above.
		return false;
	}

	public static AndroidTvSetupFragment newInstance(String key) {
		Bundle args = new Bundle();
		args.putString("key", key);
		AndroidTvSetupFragment fragment = new AndroidTvSetupFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Probes the entries of DeviceSearchPage's adapter in the background and collects the enabled
	 * ones in foundDevices, which onPostExecute hands to the owning fragment on the UI thread.
	 */
	class DeviceSearchTask extends AsyncTask {
		public List<StreamSettings> foundDevices = new ArrayList<StreamSettings>();
		public AndroidTvSetupFragment owner;

		public DeviceSearchTask(Activity activity,
				AndroidTvSetupFragment owner) {
			super();
			this.owner = owner;
		}

		@Override
		public Object doInBackground(Object[] param) {
			if (DeviceSearchPage.deviceAdapter != null) {
				for (int i = 0; i < DeviceSearchPage.deviceAdapter.getCount(); i++) {
					StreamSettings entry = DeviceSearchPage.deviceAdapter
							.getItem(i);
					// Entries for which isSecure() is true are added without any request and
					// marked verbose directly.
					if (entry.isSecure() && entry.enabled) {
						entry.setVerbose(true);
						foundDevices.add(entry);
					} else {
						if (entry.enabled) {
							int port = EpgManager.getInstance(getWizard()).getStatusCode(getWizard());
							String url = "http://" + entry.user
									+ ":"
									+ port
									+ "/available";
							String urlDbg = "http://" + entry.user
									+ ":"
									+ port
									+ "/setup";
							// Verbose is set only on an exact OK body and debug only on an exact
							// TRUE body; any other reply sets them false.
							entry.setVerbose("OK".equals(EpgManager.getInstance(getWizard())
									.fetchUrlContent(url)));
							entry.debug = "TRUE".equals(EpgManager.getInstance(getWizard())
									.fetchUrlContent(urlDbg));
							foundDevices.add(entry);
						}
					}
					// Checked after each entry, so validate can stop the scan before the remaining
					// hosts are probed.
					if (!isSearching(AndroidTvSetupFragment.this)) {
						return null;
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			owner.onDevicesFound(foundDevices);
		}
	}

	@Override
	public void onPageShown() {
		if (!isSearching(this)) {
			try {
				((ProgressBar) rootView.findViewById(R.id.progressSearchDevices))
						.setVisibility(View.VISIBLE);
				if (!isSearching(this)) {
					searching = true;
					searchTask = new DeviceSearchTask(this.getWizard(),
							this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Object[]) null);
				}
			} catch (Exception e){
				//ignore
			}
		}
	}

	@Override
	public void refresh() {
		onPageShown();
	}

	/**
	 * Sends the current profile's receiver, streaming, picon and FTP settings, read through
	 * toProfileKey, to one device as request parameters.
	 */
	class SendSetupTask extends AsyncTask {
		public final StreamSettings device;

		public SendSetupTask(Activity activity, AndroidTvSetupFragment owner,
				StreamSettings device) {
			super();
			this.device = device;
		}

		@Override
		public Object doInBackground(Object[] param) {
			try {
				EpgManager.log("Sending setup data to " + device.user, false, false, false);
				String url = "http://" + device.user + ":" + EpgManager.getInstance(getWizard()).getStatusCode(getWizard());

				WebClient client = new WebClient(url);
				client.reset();
				client.addParam("setup", "true");

				// String settings missing from the preferences are sent as empty strings; boolean
				// ones go out as the text true or false, false when unset.
				client.addParam("edittext_host_internal", Preferences.getInstance(getWizard()).getPrefs()
						.getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_host_internal"), ""));
				client.addParam("edittext_port_internal", Preferences.getInstance(getWizard()).getPrefs()
						.getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_port_internal"), ""));
				client.addParam("check_https_internal", Boolean.valueOf(Preferences.getInstance(getWizard()).getPrefs()
						.getBoolean(Preferences.getInstance(getWizard()).toProfileKey("check_https_internal"), false)).toString());

				client.addParam("check_useauthentication_internal",
						Boolean.valueOf(Preferences.getInstance(getWizard()).getPrefs().getBoolean(Preferences.getInstance(getWizard()).toProfileKey("check_useauthentication_internal"), false)).toString());
				client.addParam("edittext_user_internal",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_user_internal"), ""));
				client.addParam("edittext_password_internal",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_password_internal"), ""));

				client.addParam("edittext_host_streaming",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_host_streaming"), ""));
				client.addParam("edittext_port_streaming_service",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_port_streaming_service"), ""));
				client.addParam("edittext_port_streaming_movie",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_port_streaming_movie"), ""));

				client.addParam("check_usepicons",
						Boolean.valueOf(Preferences.getInstance(getWizard()).getPrefs().getBoolean(Preferences.getInstance(getWizard()).toProfileKey("check_usepicons"), false)).toString());
				client.addParam("edittext_picon_dir",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_picon_dir"), ""));

				client.addParam("edittext_host_ftp",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_host_ftp"), ""));
				client.addParam("edittext_portftp",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_portftp"), ""));
				client.addParam("edittext_user_ftp",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_user_ftp"), ""));
				client.addParam("edittext_password_ftp",
						Preferences.getInstance(getWizard()).getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_password_ftp"), ""));

				// The response is only logged and the task returns null, so the fragment never
				// sees the outcome.
				client.send();
				EpgManager.log("Response: " + client.getResponse(), false, false, false);
			} catch (Exception e) {
				EpgManager.log("Exception while sending to Android TV " + e.getMessage(), false, false, false);
			}
			return null;
		}
	}

	public void onDevicesFound(List<StreamSettings> foundDevices) {
		// Clears the task and flag first so a later onPageShown can search again, then hides the
		// progress bar.
		searchTask = null;
		searching = false;
		((ProgressBar) rootView.findViewById(R.id.progressSearchDevices))
				.setVisibility(View.GONE);
		// A null or empty result leaves deviceAdapter and the list unchanged, so validate then
		// sees the previous adapter or null.
		if (foundDevices != null && foundDevices.size() > 0) {
			deviceAdapter = new AppDeviceAdapter(this.getWizard(),
					R.layout.listitem_devices_app, foundDevices);
			deviceList = (ListView) rootView
					.findViewById(R.id.ListViewDevices);
			deviceList.setAdapter(deviceAdapter);

		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.wizard_tv_02_connection;
	}

}
