/*
 * Builds a plain-text support report and queues it as a ContactTask. The report holds the screen
 * size and build identifiers, hardware preferences when isFlagI holds, the installer package,
 * backup-related preference flags and the recent EpgManager.logBuffer entries. The log file in the
 * public Downloads folder is attached only while EpgManager.debugMode is on, which
 * LogToFileListener sets from the log-to-file checkbox. Every preference and EpgManager lookup
 * goes through the debug dialog's host activity at click time, so the dialog must still be
 * attached when the button is pressed.
 */
package app.dialogs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import app.util.Strings;

import java.io.File;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.tasks.BaseTask;
import app.tasks.ContactTask;
import app.tasks.TaskManager;

public
class ContactClickListener implements View.OnClickListener {

	public final DebugDialog debugDialog;


	public ContactClickListener(final DebugDialog debugDialog) {
		this.debugDialog = debugDialog;
	}


	@Override
	public
	void onClick(final View view) {
		StringBuilder sb1 = new StringBuilder();
		// This first line ends without a line break, so in the isFlagI case the hardware text
		// continues on the same line.
		sb1.append(Strings.builder("Device info: Width: ").append(EpgManager.getInstance((Context) this.debugDialog.getHostActivity())
																		.getScreenWidth())
										   .append(" Height:")
										   .append(EpgManager.getInstance((Context) this.debugDialog.getHostActivity())
															 .getScreenHeight())
										   .append(" Device info: ")
										   .append(Build.DEVICE)
										   .append(" - ")
										   .append(Build.MODEL)
										   .append(" - ")
										   .append(Build.PRODUCT)
										   .append(" - ")
										   .append(Build.MANUFACTURER)
										   .append(" - ")
										   .append(Build.BRAND)
										   .toString());
		if (EpgManager.getInstance((Context) this.debugDialog.getHostActivity())
					  .isFlagI()) {
			// The integer settings_hardware defaults to 0 and the two profile-keyed strings
			// default to empty, so a stored setting of 2 with sub A and device B reads "Hardware
			// setting: 2 A / B".
			sb1.append(Strings.builder("Hardware setting: ").append(Preferences.getInstance(this.debugDialog.getHostActivity())
																 .getInt2(
																	 "settings_hardware",
																	 0))
											  .append(" ")
											  .append(Preferences.getInstance(this.debugDialog.getHostActivity())
																 .getPrefs()
																 .getString(Preferences.getInstance(this.debugDialog.getHostActivity())
																					   .toProfileKey(
																						   "settings_hardware_sub"),
																			""))
											  .append(
												  " / ")
											  .append(Preferences.getInstance(this.debugDialog.getHostActivity())
																 .getPrefs()
																 .getString(Preferences.getInstance(this.debugDialog.getHostActivity())
																					   .toProfileKey(
																						   "hardware_device"),
																			""))
											  .toString());
			sb1.append("\n");
		}
		try {
			// If the installer lookup throws, the whole line is skipped and only the newline below
			// follows. The platform returns null for an unknown installer, which prints as
			// "Installed: null".
			sb1.append("Installed: " + this.debugDialog.getHostActivity()
													   .getApplication()
													   .getPackageManager()
													   .getInstallerPackageName(this.debugDialog.getHostActivity()
																								.getApplication()
																								.getPackageName()));
		}
		catch (Exception e) {
		}

		sb1.append("\n");

		// Both flags are read under profile keys and default to false when unset.
		boolean autoBackup = Preferences.getInstance(this.debugDialog.getHostActivity())
										.getPrefs()
										.getBoolean(Preferences.getInstance(this.debugDialog.getHostActivity())
															   .toProfileKey("autoBackup"),
													false);
		boolean setup = Preferences.getInstance(this.debugDialog.getHostActivity())
								   .getPrefs()
								   .getBoolean(Preferences.getInstance(this.debugDialog.getHostActivity())
														  .toProfileKey("setup_complete"),
											   false);
		// This flag means only that a no-backup preference store exists. Only then is that store's
		// setup_complete read below, with the plain key and not the profile key.
		boolean noBackupAvailable = Preferences.getInstance(this.debugDialog.getHostActivity())
											   .getNoBackupPrefs() != null;
		sb1.append("Autobackup: " + autoBackup + " Setup: " + setup + " Prefs: " + noBackupAvailable);
		if (noBackupAvailable) {
			sb1.append(Strings.builder(" Setup complete nonbackup: ").append(Preferences.getInstance(this.debugDialog.getHostActivity())
																		  .getNoBackupPrefs()
																		  .getBoolean("setup_complete",
																					  false))
													   .toString());
		}

		// The buffer text has its brackets stripped and each ", " turned into a line break, so
		// "[a, b]" becomes "a" and "b" on separate lines.
		sb1.append("\n")
		   .append("Last log entries:")
		   .append("\n")
		   .append(EpgManager.logBuffer.toString()
									   .replace(", ", "\n")
									   .replace("[", "")
									   .replace("]", ""));

		// The path is the public Downloads directory, the platform separator and a fixed log file
		// name.
		File logFile = new File(Strings.concat(new StringBuilder().append(Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DOWNLOADS)),
			File.separator,
			"dreamEPG.log"));
		// the log file is only attached while file logging is on and the file exists
		if (!EpgManager.debugMode || !logFile.exists()) {
			logFile = null;
		}
		// The task is queued at HIGH priority with the report text, the host activity and the log
		// file, which is null when it is not attached.
		TaskManager.getInstance(this.debugDialog.getHostActivity())
				   .addTask(new ContactTask("Contact",
											BaseTask.TaskPriority.HIGH,
											null,
											sb1.toString(),
											this.debugDialog.getHostActivity(),
											logFile,
											false));

	}

}
