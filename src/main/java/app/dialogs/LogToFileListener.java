/*
 * Handles the log-to-file checkbox. It counts the toggle on its DebugDialog, saves logToFileNew,
 * sets EpgManager.debugMode, which ContactClickListener checks before attaching the log file, and
 * asks for write permission when logging is switched on under API 23 or later.
 */
package app.dialogs;

import android.content.Context;
import android.os.Build;
import android.widget.CompoundButton;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;

public
class LogToFileListener implements CompoundButton.OnCheckedChangeListener {

	public final DebugDialog debugDialog;


	public LogToFileListener(final DebugDialog debugDialog) {
		this.debugDialog = debugDialog;
	}


	@Override
	public
	void onCheckedChanged(
		final CompoundButton compoundButton,
		final boolean checked)
	{
		DebugDialog.incrementClickCount(this.debugDialog);
		Preferences.peekInstance()
				   .putProfileBoolean("logToFileNew", checked);
		EpgManager.debugMode = checked;
		if (checked && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			EpgManager.getInstance((Context) this.debugDialog.getHostActivity())
					  .checkWritePermission(this.debugDialog.getHostActivity());
		}

		// The check reads the count after the increment above, so on the sixth toggle the count is
		// 6, which exceeds 5, and debug_ext is saved for the next dialog.
		if (DebugDialog.getClickCount(this.debugDialog) > 5) {
			Preferences.getInstance(this.debugDialog.getHostActivity())
					   .putProfileBoolean("debug_ext", true);
		}

	}

}
