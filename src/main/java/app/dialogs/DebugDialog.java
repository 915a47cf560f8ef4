/*
 * Builds the debug dialog from its layout and wires each control to shared app state. The log view
 * shows EpgManager.logBuffer one entry per line, the log-to-file checkbox mirrors the profile
 * preference logToFileNew and passes changes to LogToFileListener, and the contact button passes
 * to ContactClickListener. The database-copy button and the extended-logging checkbox are visible
 * only when debug_ext was true at creation. LogToFileListener sets debug_ext after more than five
 * toggles counted in clickCount, so these controls appear the next time the dialog is built.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.util.Strings;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import de.zenrotec.dreamepg.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public
class DebugDialog extends BaseDialogFragment {

	/**
	 * Holds the debug_ext value read in onCreateDialog and sets the visibility of both extended
	 * controls. It is not refreshed while the dialog is open.
	 */
	public boolean extendedDebugEnabled;
	/**
	 * Counts log-to-file checkbox toggles on this dialog instance, starting at 0.
	 * LogToFileListener compares it against 5.
	 */
	public int clickCount;


	public DebugDialog() {
		this.clickCount = 0;
	}


	public static
	int getClickCount(
		final DebugDialog dialog)
	{
		return dialog.clickCount;
	}


	/**
	 * This is a post-increment, so it returns the count from before the addition: it returns 3 and
	 * leaves the field at 4.
	 */
	public static
	int incrementClickCount(
		final DebugDialog dialog)
	{
		return dialog.clickCount++;
	}


	@Override
	public
	Dialog onCreateDialog(Bundle bundle) {
		final View inflate = Strings.inflate(this, R.layout.fragment_dialog_debug, null);
		final CheckBox checkboxLog = (CheckBox) inflate.findViewById(R.id.checkBoxLogToFile);
		((TextView) inflate.findViewById(R.id.textViewLogEntries)).setText(
			EpgManager.logBuffer.toString()
								.replace(", ", "\n")
								.replace("[", "")
								.replace("]", ""));
		checkboxLog.setVisibility(View.VISIBLE);
		Preferences instance = Preferences.peekInstance();
		// The saved state is restored before the listener is attached below, so setting it does
		// not run LogToFileListener or count as a toggle.
		checkboxLog.setChecked(instance.getPrefs()
									   .getBoolean(instance.toProfileKey("logToFileNew"),
												   false));
		checkboxLog.setOnCheckedChangeListener(new LogToFileListener(this));
		((Button) inflate.findViewById(R.id.buttondebug1)).setOnClickListener(new ContactClickListener(this));
		this.extendedDebugEnabled = Preferences.getInstance(this.getHostActivity())
											   .getPrefs()
											   .getBoolean(Preferences.getInstance(this.getHostActivity())
																	  .toProfileKey("debug_ext"),
														   false);
		Button copyButton = (Button) inflate.findViewById(R.id.buttondebug2);
		copyButton.setVisibility(this.extendedDebugEnabled ? View.VISIBLE : View.GONE);
		// copies the app database to the public downloads folder
		copyButton.setOnClickListener(
			v -> {
				// On API 23 and later, writes to external storage need a runtime grant, so the
				// click asks for write permission first.
				boolean needsPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
				if (needsPermission) {
					EpgManager.getInstance((Context) this.getHostActivity())
							  .checkWritePermission(this.getHostActivity());
				}
				EpgManager.getInstance((Context) this.getHostActivity())
						  .database.close();
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
									 "dreamepg.db");
				// The source is the app's private database file, whose path is built from the
				// package name. The target is a fixed file name in the public Downloads folder.
				File file2 = new File(Strings.builder("/data/data/")
					.append(this.getHostActivity()
								.getPackageName())
					.append("/databases/database.db")
					.toString());
				// A missing source only shows a toast, and any exception from showing that toast
				// is ignored.
				if (!file2.exists()) {
					try {
						Toast.makeText(this.getHostActivity(), "Database doesn't exists", Toast.LENGTH_SHORT)
							 .show();
					}
					catch (Exception e2) {
					}
				}
				else {
					try {
						FileInputStream fileInputStream = new FileInputStream(file2);
						FileChannel fileChannel = fileInputStream.getChannel();
						FileOutputStream fileOutputStream = new FileOutputStream(
							file);
						FileChannel fileChannel2 = fileOutputStream.getChannel();
						// Copies the whole source, size() bytes from position 0, into the target,
						// which FileOutputStream has just created or truncated.
						fileChannel2.transferFrom(fileChannel, 0L, fileChannel.size());
						fileChannel.close();
						fileChannel2.close();
						// Registers the copied file with the media scanner so it shows up in the
						// media store.
						MediaScannerConnection.scanFile(this.getHostActivity(),
														new String[]{file.toString()},
														null,
														null);
						Toast.makeText(this.getHostActivity(), "Database successfully copied to external storage", Toast.LENGTH_SHORT)
							 .show();
					}
					catch (
						Exception e) {
						try {
							// Any failure while opening or copying is shown as a toast that
							// includes the exception text.
							Toast.makeText(this.getHostActivity(), "Got exception" + e, Toast.LENGTH_SHORT)
								 .show();
						}
						catch (Exception e2) {
						}
					}
				}
			});

		CheckBox checkboxLogging = (CheckBox) inflate.findViewById(R.id.buttondebug3);
		checkboxLogging.setVisibility(this.extendedDebugEnabled ? View.VISIBLE : View.GONE);
		checkboxLogging.setOnCheckedChangeListener(
			(compoundButton, checked) -> {
				// The checked state goes into EpgManager.coverSearchRunning and is saved as the
				// profile boolean extended_logging.
				EpgManager.coverSearchRunning = checked;
				Preferences.getInstance(this.getHostActivity())
						   .putProfileBoolean("extended_logging", checked);
			});
		TextView textView = (TextView) inflate.findViewById(R.id.textViewResolution);
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder profilesLine = Strings.builder("Profiles: ").append(Preferences.getInstance(this.getHostActivity())
															 .getProfileIds())
										  .append("\n");
		stringBuilder.append(profilesLine.toString());
		// Lists screen width, screen height, display height (the y of getDisplaySize) and view
		// height, followed by the same build identifiers the contact report uses.
		stringBuilder.append("Resolution: Width:" + EpgManager.getInstance((Context) this.getHostActivity())
															  .getScreenWidth() + "Height:" + EpgManager.getInstance((Context) this.getHostActivity())
																										.getScreenHeight() + "/" + EpgManager.getInstance((Context) this.getHostActivity())
																																			 .getDisplaySize(this.getHostActivity()).y + "/" + EpgManager.getInstance((Context) this.getHostActivity())
																																																				.getViewHeight(
																																																					true,
																																																					null,
																																																					this.getHostActivity()) + " Device info: " + Build.DEVICE + " - " + Build.MODEL + " - " + Build.PRODUCT + " - " + Build.MANUFACTURER + " - " + Build.BRAND);
		// The hardware line appears only when isFlagI holds. settings_hardware defaults to 0 and
		// both strings default to empty.
		if (EpgManager.getInstance((Context) this.getHostActivity())
					  .isFlagI()) {
			stringBuilder.append("\n");
			stringBuilder.append("Hardware setting: " + Preferences.getInstance(this.getHostActivity())
																   .getInt2(
																	   "settings_hardware",
																	   0) + " " + Preferences.getInstance(this.getHostActivity())
																							 .getPrefs()
																							 .getString(Preferences.getInstance(this.getHostActivity())
																																   .toProfileKey(
																																	   "settings_hardware_sub"),
																																"") + " / " + Preferences.getInstance(this.getHostActivity()).getPrefs().getString(Preferences.getInstance(this.getHostActivity()).toProfileKey("hardware_device"), ""));
		}
		textView.setText(stringBuilder.toString());
		// OK uses EmptyOkListener and Cancel uses CancelClickListener3, and either button closes
		// the dialog.
		return new AlertDialog.Builder(this.getHostActivity(), Strings.getDialogTheme(this)).setTitle("Debug")
														   .setView(inflate)
														   .setCancelable(true)
														   .setPositiveButton(R.string.ok,
																			  new EmptyOkListener(this))
														   .setNegativeButton(R.string.cancel,
																			  new CancelClickListener3(this))
														   .create();
	}

}
