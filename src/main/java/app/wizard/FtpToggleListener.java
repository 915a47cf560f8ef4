/*
 * Checkbox listener that passes each checked-state change to PiconSetupFragment.applyFtpToggle,
 * which enables that fragment's host, port, user, password and picon-directory fields when checked
 * and disables them otherwise.
 */
package app.wizard;

import android.widget.CompoundButton;

public class FtpToggleListener implements CompoundButton.OnCheckedChangeListener {

	public FtpToggleListener(PiconSetupFragment f) {
		this.owner = f;
	}

	public final PiconSetupFragment owner;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PiconSetupFragment.applyFtpToggle(owner, isChecked);
	}

}
