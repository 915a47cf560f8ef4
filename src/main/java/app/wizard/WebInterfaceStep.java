/*
 * Wizard step where the user enters the receiver's web-interface host, port, HTTPS flag,
 * credentials and timezone, with an optional background scan of the local IPv4 subnet for
 * receivers. attachView fills the form from the active profile and registers the fragment as an
 * EpgManager listener. SearchTask runs searchDevices off the UI thread, and each hit comes back as
 * a NETWORK_DEVICE_DISCOVERED event handled by propertyChange. saveSettings writes the form to the
 * profile and starts ConnectTask, which probes the connection and loads bouquets, then either
 * shows an error alert or advances the wizard. Static fields carry the view, search flags and
 * timezone lists between these calls, so attachView must run before saveSettings or
 * resetDeviceSpinner.
 */
package app.wizard;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.listeners.Preferences;
import app.wizard.core.WizardFragment;
import app.model2.NetworkInfo2;
import app.tasks.BaseTask;
import app.tasks.GenericTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WebInterfaceStep extends WizardFragment implements PropertyChangeListener {
	
	/**
	 * When true, saveSettings takes the host from the device spinner instead of the text field;
	 * resetDeviceSpinner sets it back to false. It is static, so it is shared by every instance.
	 */
	public static boolean useDeviceSpinner = false;
	/**
	 * Set by attachView and read by saveSettings, refresh and resetDeviceSpinner; being static,
	 * the most recently attached view wins.
	 */
	public static View wizardView = null;
	/**
	 * Built together in attachView in the same order, so timezoneNames.get(i) is the label for
	 * timezoneIds.get(i).
	 */
	public static List<String> timezoneIds = null;
	public static List<String> timezoneNames = null;
	
	/**
	 * searchDevices polls searchCancelled between addresses to stop a scan early; searchRunning
	 * stops refresh from starting a second scan.
	 */
	public static boolean searchCancelled = false; 
	public static boolean searchRunning = false;
	/**
	 * Handle to the running SearchTask; it is set to null when the task finishes or is cancelled
	 * here.
	 */
	public static AsyncTask<String, Void, Boolean> searchTask = null;
	/**
	 * Pending connection check started by saveSettings; cancelConnectTask clears it.
	 */
	public ConnectTask connectTask = null;
	/**
	 * Hosts reported through NETWORK_DEVICE_DISCOVERED for the current scan; cleared by each
	 * refresh and by resetDeviceSpinner.
	 */
	public List<String> discoveredDevices = new ArrayList<String>();
	/**
	 * The last value sent as WIZARD_CHANGE_BUTTON_VISIBILITY; setButtonVisible notifies only when
	 * the value changes.
	 */
	public boolean buttonVisible = true;

	/**
	 * Stops any scan or earlier connection check, validates and normalises the host, stores every
	 * field in the active profile, then starts ConnectTask. It always returns false, so leaving
	 * the step is left to ConnectTask, whose onPostExecute calls advanceSlide on success.
	 */
	@Override
	public boolean saveSettings() {
		// Used only for the log line below.
		String selection = ""+Preferences.peekInstance().activeProfileId;
		EpgManager.log("Saving using profile ID "+selection, false, false, false);

		// Check if search is running, stop it now
		if (searchTask != null) {
			searchTask.cancel(true);
			searchCancelled = true;
			searchTask = null;
		}

		searchRunning = false;
		// Cancels any earlier check so it does not run alongside the new ConnectTask started at
		// the end.
		cancelConnectTask();


		// Re-enables the autodetect button, which refresh disabled and relabelled.
		EpgManager.getInstance(getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_STATE", true);
		EpgManager.getInstance(getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_TITLE", getWizard().getString(R.string.autodetect));

		// These lookups need wizardView from attachView; with it still null they throw
		// NullPointerException.
		EditText mEditTextServer = (EditText) wizardView.findViewById(R.id.editTextWizardServer);
		EditText mEditTextPassword = (EditText) wizardView.findViewById(R.id.editTextWizardPassword);
		EditText mEditTextPort = (EditText) wizardView.findViewById(R.id.editTextWizardPort);
		EditText mEditTextUsername = (EditText) wizardView.findViewById(R.id.editTextWizardUser);
		CheckBox mCheckBoxHTTPS = (CheckBox) wizardView.findViewById(R.id.checkBoxWizardHTTPS);
		CheckBox mCheckBoxAuthentication = (CheckBox) wizardView.findViewById(R.id.checkBoxWizardLogin);
		Spinner mspinner = (Spinner) wizardView.findViewById(R.id.spinner_devices);
		Spinner spinnerTimezone = (Spinner) wizardView.findViewById(R.id.spinner_timezone);

		String mString = "";

		if (useDeviceSpinner) {
			try {
				// getSelectedItem can return null when nothing is selected; that case and any
				// exception leave the previously stored host unchanged.
				mString = (String) mspinner.getSelectedItem();
				if (mString != null && mString.trim().length() > 0)
					Preferences.getInstance(getWizard()).putProfileString("edittext_host_internal", mString);
			}
			catch (Exception e) {}
		}
		else {
			if (mEditTextServer.getText().toString().replace("http://", "").replace("https://", "").trim().length() == 0) {
				EpgManager.getInstance(getWizard()).getDialogTheme();
				EpgManager.getInstance(getWizard()).showThemedMessage(R.string.host_empty_title, R.string.host_empty_msg, getWizard(),
						R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
				return false;
			}
			
			// Check for http:// in host name
			if (mEditTextServer.getText().toString().contains("http://") || mEditTextServer.getText().toString().contains("https://")
					|| mEditTextServer.getText().toString().contains("ftp://")) {
				mEditTextServer.setText(mEditTextServer.getText().toString().replace("http://", "").replace("https://", "").replace("ftp://", "").trim());
			}
			
			if (!(mEditTextServer.getText().toString().contains("[")&&mEditTextServer.getText().toString().contains("]"))&&mEditTextServer.getText().toString().contains(":")) {
				mEditTextServer.setText(mEditTextServer.getText().toString()
						.substring(0, mEditTextServer.getText().toString().indexOf(":")));
			}
			
			Preferences.getInstance(getWizard()).putProfileString("edittext_host_internal", mEditTextServer.getText().toString().trim());
		}

		Preferences.getInstance(getWizard()).putProfileString("edittext_port_internal", mEditTextPort.getText().toString().trim());

		// Credentials are written only when authentication is ticked; otherwise the user name and
		// password already stored in the profile stay as they were.
		if (mCheckBoxAuthentication.isChecked()) {
			Preferences.getInstance(getWizard()).putProfileString("edittext_user_internal", mEditTextUsername.getText().toString().trim());
			Preferences.getInstance(getWizard()).putProfileString("edittext_password_internal", mEditTextPassword.getText().toString());
		}
		Preferences.getInstance(getWizard()).putProfileBoolean("check_https_internal", mCheckBoxHTTPS.isChecked());
		Preferences.getInstance(getWizard()).putProfileBoolean("check_useauthentication_internal", mCheckBoxAuthentication.isChecked());
		
		// The spinner position indexes timezoneIds because attachView builds both lists in the same
		// order.
		Preferences.getInstance(getWizard()).putProfileString("timezone", timezoneIds.get(spinnerTimezone.getSelectedItemPosition()));

		// Check if search is running, stop it now
		if (searchTask != null) {
			searchTask.cancel(true);
			searchCancelled = true;
			searchRunning = false;
		}

		// The progress dialog is handed to ConnectTask, which dismisses it in onPostExecute.
		connectTask = new ConnectTask(getWizard(), WebInterfaceStep.this, EpgManager.getInstance(getWizard()).showProgressDialog(R.string.please_wait, R.string.check_connection, getWizard()));
		connectTask.execute();

		return false;
	}

	/**
	 * Stops the scan and connection check, switches the host back to manual entry and restores the
	 * enabled autodetect button before returning true.
	 */
	@Override
	public boolean onBack() {
		// Check if search is running, stop it now
		if (searchTask != null) {
			searchTask.cancel(true);
			searchCancelled = true;
			searchTask = null;
		}
		
		searchRunning = false;		
		resetDeviceSpinner();
		cancelConnectTask();

		EpgManager.getInstance(getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_STATE", true);
		EpgManager.getInstance(getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_TITLE", getWizard().getString(R.string.autodetect));
		return true;
	}

	/**
	 * Cancels with interruption only when a task exists and is not already cancelled. An
	 * already-cancelled task keeps its reference, and any exception is swallowed.
	 */
	public void cancelConnectTask() {
		try {
			if (connectTask != null && (!connectTask.isCancelled())) {
				connectTask.cancel(true);
				connectTask = null;
			}
		} catch (Exception e) {}
	}

	/**
	 * Stores the key in the fragment arguments, which Android keeps when it re-creates the
	 * fragment.
	 */
	public static WebInterfaceStep newInstance(String key) {
		Bundle arg = new Bundle();
		arg.putString("key", key);

		WebInterfaceStep f = new WebInterfaceStep();
		f.setArguments(arg);

		return f;
	}

	/**
	 * Default used when the profile holds no port: "9981" when isFlagM is true, otherwise "80".
	 */
	public String getDefaultPort() {
		if (EpgManager.getInstance(getWizard()).isFlagM())
			return "9981";
		else
			return "80";
	}

	/**
	 * Switches back to manual host entry. wizardView must already have been set by attachView.
	 */
	public final void resetDeviceSpinner() {
		Spinner mspinnerHost = (Spinner) wizardView.findViewById(R.id.spinner_devices);
		EditText mEditTextServer = (EditText) wizardView.findViewById(R.id.editTextWizardServer);
		mspinnerHost.setVisibility(View.GONE);
		mEditTextServer.setVisibility(View.VISIBLE);
		useDeviceSpinner = false;
		discoveredDevices.clear();
	}

	@Override
	public void onDestroyView() {
		// Undoes the addListener call in attachView, so discovery events stop reaching a destroyed
		// view.
		EpgManager.getInstance(getWizard()).propertyListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// notifyListeners is called both from refresh and from searchDevices inside
		// doInBackground, so the list update is posted with runOnUiThread.
		if ("NETWORK_DEVICE_DISCOVERED".equals(event.getPropertyName())) {
			// Duplicates are not filtered: a host pre-seeded by refresh is added again if the scan
			// also finds it.
			discoveredDevices.add((String) event.getNewValue());
			if (discoveredDevices.size() > 0)
				getWizard().runOnUiThread(new DeviceListUpdater(this));
		}
	}
	
	/**
	 * Shows and enables both credential fields and their labels together, or hides them with GONE
	 * and disables them. attachView calls it with the stored authentication flag.
	 */
	public void setAuthFieldsVisible(View myFragmentView, boolean visible) {
		EditText mEditTextUsername = (EditText) myFragmentView.findViewById(R.id.editTextWizardUser);
		EditText mEditTextPassword = (EditText) myFragmentView.findViewById(R.id.editTextWizardPassword);
		TextView mTextViewUsername = (TextView) myFragmentView.findViewById(R.id.textViewUsername);
		TextView mTextViewPassword = (TextView) myFragmentView.findViewById(R.id.textViewPassword);
		
		if (visible) {
			mEditTextUsername.setEnabled(true);
			mEditTextPassword.setEnabled(true);
			mEditTextUsername.setVisibility(View.VISIBLE);
			mEditTextPassword.setVisibility(View.VISIBLE);
			mTextViewUsername.setVisibility(View.VISIBLE);
			mTextViewPassword.setVisibility(View.VISIBLE);
		}
		else {
			mEditTextUsername.setEnabled(false);
			mEditTextPassword.setEnabled(false);
			mEditTextUsername.setVisibility(View.GONE);
			mEditTextPassword.setVisibility(View.GONE);
			mTextViewUsername.setVisibility(View.GONE);
			mTextViewPassword.setVisibility(View.GONE);
		}
	}

	public List<String> searchDevices(Activity act) {
		List<String> result = new ArrayList<String>();

		String localAddress = Enigma2Client.getLocalIpAddress();
		
		// The lastIndexOf check rules out a null address and any address with no dot after its
		// first character.
		if (localAddress != null && localAddress.lastIndexOf(".") > 0) {
			String mSubstring = localAddress.substring(0, localAddress.lastIndexOf(".") + 1);
			for (int i = 1; i < 256; i++) {
				if (searchCancelled)
					break;

				String device = mSubstring + i;
				EpgManager.log("Search device: "+device, false, false, false);

				try {
					InetAddress addr = InetAddress.getByName(device);
					// isReachable waits up to 50 ms per host, so over 255 addresses the probes
					// alone can take about 12.75 s, before isKnownHost's own time.
					if (addr != null) {
						// Reachability result is ignored; the device type check decides
						addr.isReachable(50);
						// check device type
						if (Enigma2Client.getInstance().isKnownHost(device, addr)) {
							EpgManager.log("Receiver found: " + device, false, false, false);
							result.add(device);
							EpgManager.getInstance(act).notifyListeners("NETWORK_DEVICE_DISCOVERED", device);
						}
					}
				} catch (Exception e) {
					EpgManager.log("Exception while searching devices: "+e.getMessage(), false, false, false);
				}
			}
		}

		return result;
	}

	/**
	 * Starts an autodetect scan unless one is already running: it disables and relabels the wizard
	 * button, clears old results, offers any host already typed as the first discovered entry,
	 * then launches SearchTask.
	 */
	@Override
	public void refresh() {
		if (searchRunning)
			return;

		searchRunning = true;
		searchCancelled = false;

		EpgManager.getInstance(getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_STATE",false);
		EpgManager.getInstance(getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_TITLE",  getWizard().getString(R.string.button_searching));

		discoveredDevices.clear();

		if (wizardView != null) {
			EditText mEditTextServer = (EditText) wizardView.findViewById(R.id.editTextWizardServer);
			String preSearchString = mEditTextServer.getText().toString().trim();

			if (preSearchString != null && preSearchString.length() > 0)
				EpgManager.getInstance(getWizard()).notifyListeners("NETWORK_DEVICE_DISCOVERED", preSearchString);
		}

		// Start background search
		searchTask = new SearchTask(getWizard(), this).execute();
	}

	/**
	 * Binds the layout: stores it in wizardView, fills each field from the active profile or its
	 * default, wires the checkbox and text listeners, registers for EpgManager events and builds
	 * the timezone spinner.
	 */
	@Override
	public void attachView(View myFragmentView) {
		buttonVisible = true;
		wizardView = myFragmentView;
		
		Enigma2Client.getInstance().resources = getAppResources();
		
		searchRunning = false;
		searchCancelled = false;
		
		int width = getScreenWidth();

		EditText mEditTextServer = (EditText) myFragmentView.findViewById(R.id.editTextWizardServer);
		EditText mEditTextPassword = (EditText) myFragmentView.findViewById(R.id.editTextWizardPassword);
		Spinner mspinnerHost = (Spinner) myFragmentView.findViewById(R.id.spinner_devices);
		// The spinner gets a fixed 300 px width, and the password field 40% of the screen width,
		// e.g. 432 px on a 1080 px wide screen.
		mspinnerHost.getLayoutParams().width = 300;
		mEditTextPassword.getLayoutParams().width = (int) (width * 0.4);

		EpgManager.getInstance(getWizard()).addListener(this);

		EditText mEditTextPort = (EditText) myFragmentView.findViewById(R.id.editTextWizardPort);
		EditText mEditTextUsername = (EditText) myFragmentView.findViewById(R.id.editTextWizardUser);
		CheckBox mCheckBoxHTTPS = (CheckBox) myFragmentView.findViewById(R.id.checkBoxWizardHTTPS);
		CheckBox mCheckBoxAuthentication = (CheckBox) myFragmentView.findViewById(R.id.checkBoxWizardLogin);
		String mString = Preferences.getInstance(getWizard()).getProfileString("edittext_host_internal", "");
		mEditTextServer.setText(mString);

		mString = Preferences.getInstance(getWizard()).getProfileString("edittext_port_internal", getDefaultPort());
		mEditTextPort.setText(mString);

		// defPW is used as the default user name: "root" unless isFlagM, then empty.
		String defPW = "";
		if (!EpgManager.getInstance(getWizard()).isFlagM())
			defPW = "root";

		mString = Preferences.getInstance(getWizard()).getProfileString("edittext_user_internal", defPW);
		mEditTextUsername.setText(mString);
		
		mString = Preferences.getInstance(getWizard()).getProfileString("edittext_password_internal", "");
		mEditTextPassword.setText(mString);


		// Attached before the stored state is applied below, so restoring a value that differs
		// from the layout's initial state also fires FocusToggleListener.
		mCheckBoxAuthentication.setOnCheckedChangeListener(new FocusToggleListener(this, myFragmentView, mEditTextUsername, mEditTextPassword));
		
		// The enabled state is set here and again by setAuthFieldsVisible below, which reads the
		// same preference.
		mEditTextUsername.setEnabled(Preferences.getInstance(getWizard()).getProfileBoolean("check_useauthentication_internal", false));
		mEditTextPassword.setEnabled(Preferences.getInstance(getWizard()).getProfileBoolean("check_useauthentication_internal", false));
		
		mCheckBoxHTTPS.setChecked(Preferences.getInstance(getWizard()).getProfileBoolean("check_https_internal", false));
		boolean authEnabled = Preferences.getInstance(getWizard()).getProfileBoolean("check_useauthentication_internal", false);
		mCheckBoxAuthentication.setChecked(authEnabled);
		setAuthFieldsVisible(myFragmentView, authEnabled);

		// Attached after the stored HTTPS state is applied, so restoring it does not trigger
		// SslPortToggleListener.
		mCheckBoxHTTPS.setOnCheckedChangeListener(new SslPortToggleListener(this, mEditTextPort));

		TextView mTextViewDesciption = (TextView) myFragmentView.findViewById(R.id.textViewDesciption);

		// Profile mode with a non-zero active profile shows the web_interface_host text; every
		// other case shows the _internal variant.
		if (getWizard().isProfileMode()&&Preferences.getInstance(getWizard()).activeProfileId != 0)
			mTextViewDesciption.setText(getAppResources().getString(R.string.web_interface_host));
		else
			mTextViewDesciption.setText(getAppResources().getString(R.string.web_interface_host_internal));

		// Requests a new layout and redraw after the width changes above; the GONE/VISIBLE toggle
		// leaves the view visible.
		myFragmentView.requestLayout();
		myFragmentView.invalidate();
		myFragmentView.setVisibility(View.GONE);
		myFragmentView.setVisibility(View.VISIBLE);

		// The autodetect button is offered only when no host is stored and isFlagM is false;
		// setButtonVisible can still hide it for External profiles.
		if (mEditTextServer.getText().toString().trim().length() == 0)
			setButtonVisible(!EpgManager.getInstance(getWizard()).isFlagM());
		else
			setButtonVisible(false);

		// Added after the stored host is placed in the field, so loading it does not trigger
		// ServerTextWatcher.
		mEditTextServer.addTextChangedListener(new ServerTextWatcher(this, mEditTextServer));
		
		// Add timezone spinner
		String[] ids = TimeZone.getAvailableIDs();
		String[] timezones = ids.clone();
		
		// Labels use the profile language, falling back to "de" when none is stored.
		String lang = Preferences.peekInstance().getProfileString("language_id", "de");

		Locale locale = new Locale(lang);
		
		for (int i = 0; i < ids.length; i++) {
			// Each label is the ID followed by its short standard-time name, e.g. "Europe/Berlin
			// (CET)".
			timezones[i] = ids[i] + " (" + TimeZone.getTimeZone(ids[i]).getDisplayName(false, TimeZone.SHORT, locale) + ")";
		}

		timezoneNames = new ArrayList<String>(Arrays.asList(timezones));
		timezoneIds = new ArrayList<String>(Arrays.asList(ids));
		
		Spinner spinnerTimezone = (Spinner) myFragmentView.findViewById(R.id.spinner_timezone);
		
		ArrayAdapter adapter = new ArrayAdapter(getWizard(), android.R.layout.simple_spinner_dropdown_item, timezoneNames);
		spinnerTimezone.setAdapter(adapter);
		
		String defId = TimeZone.getDefault().getID();
		defId = Preferences.getInstance(getWizard()).getProfileString("timezone", defId);
		// The stored ID, or the device default when none is stored, is found by index in
		// timezoneIds, which matches the spinner position because both lists share their order.
		spinnerTimezone.setSelection(timezoneIds.indexOf(defId));
	}

	/**
	 * Runs searchDevices off the UI thread; on completion it restores the autodetect button and
	 * clears the static search state so refresh can start again.
	 */
	class SearchTask extends
			AsyncTask<String, Void, Boolean> {
		public WebInterfaceStep wi = null;
		public List<String> mResult = null;

		public SearchTask(Activity activity, WebInterfaceStep wafs) {
			wi = wafs;
		}

		@Override
		public Boolean doInBackground(String... params) {
			// Returns null; found hosts reach the UI through discovery events during the scan, not
			// through this result.
			mResult = WebInterfaceStep.this.searchDevices(WebInterfaceStep.this.getWizard());

			return null;
		}

		/**
		 * AsyncTask skips this method after cancel(true), which is why saveSettings and onBack
		 * reset the search flags themselves.
		 */
		@Override
		public void onPostExecute(Boolean success) {
			final WizardFragment wf = wi;
			final List<String> result = mResult;
			EpgManager.getInstance(wf.getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_STATE",true);
			EpgManager.getInstance(wf.getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_TITLE",  wf.getWizard().getString(R.string.autodetect));
			// Cleared so that saveSettings and onBack do not try to cancel a task that has
			// finished.
			searchTask = null;
			searchRunning = false;
			searchCancelled = false;
		}
	}

	/**
	 * Connection check started by saveSettings. In the background it resets webif from tryConnect
	 * and loads bouquets when the profile imports them. On the UI thread it dismisses the progress
	 * dialog, then either shows a failure alert or queues DeviceInfo and advances the wizard.
	 */
	class ConnectTask extends
	AsyncTask<String, Void, Boolean> {
		public final WebInterfaceStep act;
		public int deviceCount = 0;
		public final Activity activity;
		public boolean devicesFound = false;
		public final DialogInterface dialog;


		public ConnectTask(Activity activity, WebInterfaceStep act, DialogInterface dialog) {
			this.act = act;
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public Boolean doInBackground(String... params) {

			// Do initial connect
			Preferences.getInstance(activity).putProfileString("webif", "");
			// webif is cleared first, so a failed probe leaves it empty instead of holding an
			// earlier gateway.
			NetworkInfo2 ni = Enigma2Client.getInstance().tryConnect();
			if (ni != null)
				Preferences.getInstance(activity).putProfileString("webif", ni.gateway);

			devicesFound  = ni != null;

			if (devicesFound) {
				Preferences.getInstance(activity).dirty = false;
				int id = 0;
				// Bouquets are loaded under profile id 0, except for "Other" profiles, which use
				// their own active id.
				if (Preferences.getInstance(activity).getProfileString("profile_type", "").equals("Other"))
					id = Preferences.getInstance(activity).activeProfileId;
				
				// A non-zero profile that is not "Other" skips bouquet loading; onPostExecute
				// applies the same test to mImport, so a zero deviceCount is not an error for it.
				if (Preferences.getInstance(WebInterfaceStep.this.getWizard()).activeProfileId != 0&&!Preferences.getInstance(activity).getProfileString("profile_type", "").equals("Other")) {
					
				}
				else {
					EpgManager.getInstance(activity).updateBouquets(id, false, false, null);
					if (EpgManager.getInstance(activity).isFlagM())
						deviceCount = EpgManager.getInstance(activity).getBouquets().size();
					else
						deviceCount = EpgManager.getInstance(activity).getBouquets().size();
					
					// deviceCount holds the bouquet count. If the first load finds none, one retry
					// runs with the second flag true, and its count is the one kept.
					if (deviceCount == 0) {
						EpgManager.getInstance(activity).updateBouquets(id, true, false, null); 
						deviceCount = EpgManager.getInstance(activity).getBouquets().size();
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(final Boolean success) {
			// Dismiss errors are ignored so the result handling below still runs.
			try {
				if (dialog!=null)
					dialog.dismiss();
			}
			catch (Exception ex) {}

			boolean mImport = true;
			
			if (Preferences.getInstance(act.getWizard()).activeProfileId != 0&&!Preferences.getInstance(act.getWizard()).getProfileString("profile_type", "").equals("Other")) {
				mImport = false;
			}

			// Fails when there is no connection, or when bouquets were expected but none came
			// back: e.g. connected, mImport true and 0 bouquets gives the no_bqs_found message.
			if (!devicesFound || (mImport && deviceCount == 0)) {
				AlertDialog.Builder alertDialog = null;

				// The message is the generic error text, replaced by no_bqs_found when connected
				// with no bouquets, or by underscore_not_allowed when the probe failed and the
				// stored host contains "_".
				String message = EpgManager.getErrorMessage(act.getWizard());
				if (devicesFound && deviceCount == 0)
					message = act.getWizard().getString(R.string.no_bqs_found);

				if (!devicesFound) {					
					if (Preferences.getInstance(act.getWizard()).getProfileString("edittext_host_internal", "").contains("_")) {
						message = act.getWizard().getString(R.string.underscore_not_allowed);
					}
				}
				
				EpgManager.getInstance(act.getWizard()).getDialogTheme();
				alertDialog = new AlertDialog.Builder(act.getWizard(), R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

				// set dialog message
				alertDialog
				.setTitle(R.string.connection_failed_msg)
				.setMessage(message)
				.setPositiveButton(R.string.close, null)
				.setNeutralButton(R.string.help, new HelpLinkListener(act))
				.setNegativeButton("Details", new ConnectionErrorListener(act, deviceCount, devicesFound, message));

				// create alert dialog
				AlertDialog alert = alertDialog.create();

				// show it
				try {
					alert.show();
				}
				catch (Exception ex) {}
			}
			else {				
				// Queue device info task
				TaskManager.getInstance(act.getWizard()).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));
				// Returns host entry to manual mode and clears discovered hosts before leaving the
				// step.
				act.resetDeviceSpinner();

				// An extra notice shown when isFlagM is true and the client reports busy; it does
				// not stop the wizard from advancing.
				if (EpgManager.getInstance(act.getWizard()).isFlagM()&&Enigma2Client.getInstance().busy) {
					EpgManager.getInstance(act.getWizard()).getDialogTheme();
					AlertDialog.Builder ww = new AlertDialog.Builder(act.getWizard(), R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
					ww.setTitle(R.string.digest_auth_title)
					.setMessage(R.string.digest_auth_msg)
					.setPositiveButton(R.string.close, null);
					AlertDialog ak1 = ww.create();
					try {
						ak1.show();
					}
					catch (Exception ex) {}
				}
				
				EpgManager.getInstance(act.getWizard()).database.refresh();
				act.getWizard().advanceSlide();				
			}
		}
	}
	
	/**
	 * In profile mode an External profile always forces false. Only a change is sent: with
	 * buttonVisible true, a call with false sends one WIZARD_CHANGE_BUTTON_VISIBILITY event, and a
	 * repeated false call sends none.
	 */
	public final void setButtonVisible(boolean visible) {
		boolean old = buttonVisible;
		
		if (getWizard().isProfileMode()) {
			if ("External".equals(Preferences.getInstance(getWizard()).getProfileString("profile_type", "")))
				visible = false;
		}

		if (old != visible) {
			buttonVisible = visible;
			EpgManager.getInstance(getWizard()).notifyListeners("WIZARD_CHANGE_BUTTON_VISIBILITY", buttonVisible);
		}		
	}

	@Override
	public int getLayoutId() {
		return R.layout.wizard_02_webinterface;
	}
}
