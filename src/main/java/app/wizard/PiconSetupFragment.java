/*
 * Picon setup page: attachView fills the form from profile preferences, and saveSettings writes it
 * back and decides how the wizard continues. With picons off, or on without the local-picons box,
 * it calls startSetup at once; with that box checked, it runs ConnectionTestTask, whose two
 * Enigma2Client checks end in showConnectionResult. showConnectionResult starts setup only if both
 * checks pass and otherwise shows an alert. The static rootView is shared by saveSettings and
 * setFtpFieldsEnabled, so attachView must run before either.
 */
package app.wizard;

import app.listeners.Preferences;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.free.R;

public class PiconSetupFragment extends WizardFragment {

	public static View rootView;

	/**
	 * Static bridge used by FtpToggleListener; it only forwards to setFtpFieldsEnabled.
	 */
	public static void applyFtpToggle(PiconSetupFragment f, boolean isChecked) {
		f.setFtpFieldsEnabled(isChecked);
	}
	
	@Override
	public boolean saveSettings() {
		EditText editTextHost = (EditText) rootView.findViewById(R.id.editTextWizardServer);
		EditText editTextPassword = (EditText) rootView.findViewById(R.id.editTextWizardPassword);
		EditText editTextPort = (EditText) rootView.findViewById(R.id.editTextWizardPort);
		EditText editTextUser = (EditText) rootView.findViewById(R.id.editTextWizardUser);
		EditText editTextPiconDir = (EditText) rootView.findViewById(R.id.editTextWizardPiconDir);
		CheckBox checkBoxShowPicons = (CheckBox) rootView.findViewById(R.id.checkBoxWizardShowPicons);
		CheckBox checkBoxDownloadPicons = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDownloadPicons);
		CheckBox checkBoxLocalPicons = (CheckBox) rootView.findViewById(R.id.checkBoxWizardLocalPicons);

		// With picons off, ftp_disabled is set only while setup_complete in the no-backup
		// preferences is still false; check_usepicons is then cleared and setup starts.
		if (!checkBoxShowPicons.isChecked()) {
			if (!Preferences.getInstance(getWizard()).getNoBackupPrefs()
					.getBoolean("setup_complete", false)) {
				Preferences.getInstance(getWizard()).putProfileBoolean(
						"ftp_disabled", true);
			}
			Preferences.getInstance(getWizard()).putProfileBoolean("check_usepicons",
					false);
			((WizardActivityMaterial) getWizard()).startSetup();
		} else {
			Preferences.getInstance(getWizard()).putProfileBoolean("check_usepicons",
					true);
			Preferences.getInstance(getWizard()).putProfileBoolean("download_picons",
					checkBoxDownloadPicons.isChecked());
			// Save FTP settings to preferences
			Preferences.getInstance(getWizard()).putProfileString("edittext_host_ftp",
					editTextHost.getText().toString().trim());
			// Host, port and user are stored trimmed, while the password and picon directory are
			// stored as typed.
			Preferences.getInstance(getWizard()).putProfileString("edittext_portftp",
					editTextPort.getText().toString().trim());
			Preferences.getInstance(getWizard()).putProfileString("edittext_user_ftp",
					editTextUser.getText().toString().trim());
			Preferences.getInstance(getWizard()).putProfileString("edittext_password_ftp",
					editTextPassword.getText().toString());
			Preferences.getInstance(getWizard()).putProfileString("edittext_picon_dir",
					editTextPiconDir.getText().toString());

			// Check Connection settings
			if (checkBoxLocalPicons.isChecked()) {
				// The local-picons box turns ftp_disabled off and use_receiver on, then tests the
				// connection before setup continues.
				Preferences.getInstance(getWizard()).putProfileBoolean(
						"ftp_disabled", false);
				Preferences.getInstance(getWizard()).putProfileBoolean(
						"use_receiver", true);

				// The progress dialog is shown here and dismissed by the task in onPostExecute; an
				// exception while showing it or starting the task is ignored, and setup is then
				// not started from this path.
				try {
					new ConnectionTestTask(getWizard(), 
							this,
							ProgressDialog.show(
							getWizard(),
							getWizard().getString(R.string.please_wait),
							getWizard().getString(R.string.check_connection)))
							.execute();
				} catch (Exception e) {
				}
			} else {
				// No check requested
				Preferences.getInstance(getWizard()).putProfileBoolean(
						"use_receiver", false);
				((WizardActivityMaterial) getWizard()).startSetup();
			}
		}

		// Returns false on every path; the wizard continues only through the startSetup calls here
		// or in showConnectionResult.
		return false;
	}
	
	@Override
	public boolean onBack() {
		// With check_dataupdate on (default true), back goes one page via goBackSlide; otherwise
		// skipBackward is used, and false is returned either way.
		if (Preferences.getInstance(getWizard())
				.getPrefs().getBoolean(Preferences.getInstance(getWizard()).toProfileKey("check_dataupdate"),true)) {
					
			getWizard().goBackSlide();	            				
		} else {
			getWizard().skipBackward();	            			
		}
		
		return false;
	}
	
	public static PiconSetupFragment newInstance(String key) {
		Bundle args = new Bundle();
		args.putString("key", key);
		
		PiconSetupFragment instance = new PiconSetupFragment();
		instance.setArguments(args);
		
		return instance;
	}
	
	@Override
	public void attachView(View v) {
		rootView = v;
		
		Enigma2Client.getInstance().resources = getAppResources();
		
		final EditText editTextHost = (EditText) v.findViewById(R.id.editTextWizardServer);
		String host = Preferences.getInstance(getWizard())
				.getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_host_internal"), "");
		// The FTP host falls back to the saved internal host when no FTP host is stored; the same
		// lookup runs again further down.
		editTextHost.setText(Preferences.getInstance(getWizard()).getPrefs()
				.getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_host_ftp"), host));
		
		final EditText editTextPassword = (EditText) v.findViewById(R.id.editTextWizardPassword);
		
		editTextPassword.requestFocus();
		
		rootView = v;
		int screeSize = getScreenWidth();

		final EditText editTextPort = (EditText) v.findViewById(R.id.editTextWizardPort);
		final EditText editTextUser = (EditText) v.findViewById(R.id.editTextWizardUser);
		final EditText editTextPiconDir = (EditText) v.findViewById(R.id.editTextWizardPiconDir);

		final CheckBox checkBoxShowPicons = (CheckBox) v.findViewById(R.id.checkBoxWizardShowPicons);
		final CheckBox checkBoxDownloadPicons = (CheckBox) v.findViewById(R.id.checkBoxWizardDownloadPicons);
		final CheckBox checkBoxLocalPicons = (CheckBox) v.findViewById(R.id.checkBoxWizardLocalPicons);
		
		ViewGroup.LayoutParams params = editTextHost.getLayoutParams();
		// Widths are fractions of getScreenWidth, truncated to int: a width of 1080 gives 756 for
		// the host field and 540 for the password field.
		params.width = Double.valueOf(screeSize*0.7).intValue();
		
		params = editTextPassword.getLayoutParams();
		params.width = Double.valueOf(screeSize*0.5).intValue();
		
		// The listener is attached before use_receiver is restored, so a change there enables or
		// disables the fields; the direct call below covers the case where setChecked changes
		// nothing and fires no callback.
		checkBoxLocalPicons.setOnCheckedChangeListener(new FtpToggleListener(this));

		checkBoxShowPicons.setChecked(Preferences.getInstance(getWizard())
				.getPrefs().getBoolean(Preferences.getInstance(getWizard()).toProfileKey("check_usepicons"), true));
		checkBoxDownloadPicons.setChecked(Preferences.getInstance(getWizard())
				.getPrefs().getBoolean(Preferences.getInstance(getWizard()).toProfileKey("download_picons"), true));
		checkBoxLocalPicons.setChecked(Preferences.getInstance(getWizard())
				.getPrefs().getBoolean(Preferences.getInstance(getWizard()).toProfileKey("use_receiver"), false));
		
		setFtpFieldsEnabled(checkBoxLocalPicons.isChecked());
		
		host = Preferences.getInstance(getWizard())
				.getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_host_internal"), "");
		editTextHost.setText(Preferences.getInstance(getWizard()).getPrefs()
				.getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_host_ftp"), host));
		// Defaults when nothing is saved: port 21, user root, the password taken from the internal
		// password, and the picon path given below.
		editTextPort.setText(Preferences.getInstance(getWizard()).getPrefs()
				.getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_portftp"), "21"));
		editTextUser.setText(Preferences.getInstance(getWizard()).getPrefs()
				.getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_user_ftp"), "root"));
		
		String password = Preferences.getInstance(getWizard())
				.getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_password_internal"), "");
		editTextPassword.setText(Preferences.getInstance(getWizard()).getPrefs()
				.getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_password_ftp"), password));
		editTextPiconDir.setText(Preferences.getInstance(getWizard()).getPrefs()
				.getString(Preferences.getInstance(getWizard()).toProfileKey("edittext_picon_dir"), "/usr/share/enigma2/picon"));
	}
	
	/**
	 * Enables or disables the five connection text fields together, reading them from the static
	 * rootView.
	 */
	public final void setFtpFieldsEnabled(boolean e) {
		final EditText editTextHost = (EditText) rootView.findViewById(R.id.editTextWizardServer);
		final EditText editTextPort = (EditText) rootView.findViewById(R.id.editTextWizardPort);
		final EditText editTextUser = (EditText) rootView.findViewById(R.id.editTextWizardUser);
		final EditText editTextPiconDir = (EditText) rootView.findViewById(R.id.editTextWizardPiconDir);
		final EditText editTextPassword = (EditText) rootView.findViewById(R.id.editTextWizardPassword);
		
		editTextHost.setEnabled(e);
		editTextPort.setEnabled(e);
		editTextUser.setEnabled(e);
		editTextPassword.setEnabled(e);
		editTextPiconDir.setEnabled(e);
	}

	/**
	 * Perform a check on the receiver settings.
	 */
	class ConnectionTestTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Result of checkRecordingDirs, filled in doInBackground.
		 */
		public boolean connected = false;
		/**
		 * Result of checkPiconDirectory, filled in doInBackground.
		 */
		public boolean serverReachable = false;
		public final DialogInterface dialog;
		public final PiconSetupFragment owner;

		public ConnectionTestTask(Activity act, 
				PiconSetupFragment owner, DialogInterface dialog) {
			this.owner = owner;
			this.dialog = dialog;
		}

		/**
		 * Both checks run one after the other off the main thread; their results go into the
		 * fields rather than the return value, which onPostExecute does not use.
		 */
		@Override
		public Boolean doInBackground(String... params) {
			connected = Enigma2Client.getInstance()
					.checkRecordingDirs();
			serverReachable = Enigma2Client.getInstance()
					.checkPiconDirectory();

			return null;
		}

		@Override
		public void onPostExecute(final Boolean success) {
			// A failure to dismiss the progress dialog is ignored, so the result is still shown.
			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (Exception e) {
			}

			owner.showConnectionResult(connected, serverReachable);
		}
	}

	/**
	 * Three outcomes: when both checks pass, setup starts; when only the picon check fails, a
	 * no_picons alert with a close button is shown; otherwise a connection_error alert is shown.
	 */
	public void showConnectionResult(boolean connected, boolean serverReachable) {
		if (connected && serverReachable) {
			// Ready to start!
			((WizardActivityMaterial) this.getWizard()).startSetup();
		} else if (connected && !serverReachable) {
			// Connected, but the picon check failed
			
			final Activity act = getWizard();

			EpgManager.getInstance((Context) getWizard()).getDialogTheme();

			// assemble the alert with the custom dialog style
	        final AlertDialog.Builder p = new AlertDialog.Builder(act, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
			
			// The texts are loaded through the builder's themed context.
			p.setTitle(p.getContext().getText(R.string.no_picons));
			p.setMessage(p.getContext().getText(R.string.no_picons_msg));
			p.setPositiveButton(p.getContext().getText(R.string.close), null);
			
			try {
				// The dialog uses the light alert style; any failure to show it is ignored.
				AlertDialog dialog = p.create();
		        dialog.show();
			} catch (Exception e) {
			}
			
		} else {
			final Activity act = getWizard();
			
			EpgManager.getInstance((Context) getWizard()).getDialogTheme();

			AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

			builder.setTitle(R.string.connection_error);
			String response = Enigma2Client.getInstance().lastResponse;

			// The message choice is case-insensitive: a lastResponse of Connection Timed Out gives
			// ftp_setup_error; any other text is appended after check_error, and a null response
			// appends the word null.
			if (response != null
					&& response.toLowerCase().contains("timed out")) {
				builder.setMessage(R.string.ftp_setup_error);
			} else {
				builder.setMessage(getWizard().getString(
						R.string.check_error)
						+ " " + Enigma2Client.getInstance().lastResponse);
			}

			builder.setPositiveButton(R.string.close, null);

			AlertDialog alert1 = builder.create();
			try {
				// A failure to show the alert is ignored.
				alert1.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.wizard_07_picons;
	}
}
