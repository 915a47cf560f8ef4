/*
 * Builds and shows a dialog with the last update's start, end and status, each read from a
 * profile-keyed preference and labelled with its string resource. An Error line is added when a
 * stored error exists. A new dialog is built and shown on each click.
 */
package app.dialogs;

import android.support.v7.app.AlertDialog;
import android.view.View;

import app.util.Strings;

import app.listeners.Preferences;
import de.zenrotec.dreamepg.free.R;

public
class UpdateStatusClickListener implements View.OnClickListener {

	public final AboutDialog activity;


	public UpdateStatusClickListener(final AboutDialog activity) {
		this.activity = activity;
	}


	@Override
	public
	void onClick(final View view) {
		final int themeResId = Strings.getDialogTheme(this.activity);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
			this.activity.getHostActivity(),
			themeResId);
		builder.setTitle(this.activity.getHostActivity()
									  .getString(R.string.update_last_status));
		StringBuilder sb = new StringBuilder();
		sb.append(this.activity.getHostActivity()
							   .getString(R.string.update_last_start));
		sb.append(": ");
		// Start, end and status each fall back to the "unknown" string when nothing is stored
		// under the key.
		sb.append(Preferences.getInstance(this.activity.getHostActivity())
							 .getPrefs()
							 .getString(Preferences.getInstance(this.activity.getHostActivity())
												   .toProfileKey("updateStatusStart"),
										this.activity.getHostActivity()
													 .getString(R.string.unknown)));
		sb.append("\n");
		sb.append(this.activity.getHostActivity()
							   .getString(R.string.update_last_end));
		sb.append(": ");
		sb.append(Preferences.getInstance(this.activity.getHostActivity())
							 .getPrefs()
							 .getString(Preferences.getInstance(this.activity.getHostActivity())
												   .toProfileKey("updateStatusEnd"),
										this.activity.getHostActivity()
													 .getString(R.string.unknown)));
		sb.append("\n");
		sb.append(this.activity.getHostActivity()
							   .getString(R.string.update_last_status));
		sb.append(": ");
		sb.append(Preferences.getInstance(this.activity.getHostActivity())
							 .getPrefs()
							 .getString(Preferences.getInstance(this.activity.getHostActivity())
												   .toProfileKey("updateStatus"),
										this.activity.getHostActivity()
													 .getString(R.string.unknown)));
		// The error text defaults to empty, so the Error line is added only when a non-empty error
		// is stored. A stored "timeout" adds a new line reading "Error: timeout".
		String errorMessage = Preferences.getInstance(this.activity.getHostActivity())
										 .getPrefs()
										 .getString(Preferences.getInstance(this.activity.getHostActivity())
															   .toProfileKey("updateError"),
													"");
		if ((errorMessage != null) && (errorMessage.length() > 0)) {
			sb.append("\n");
			sb.append("Error: " + errorMessage);
		}
		builder.setMessage(sb.toString());
		// The Close button has no listener, so pressing it only dismisses the dialog.
		builder.setPositiveButton(R.string.close, null);
		AlertDialog create = builder.create();
		create.show();

	}

}
