/*
 * Keeps at least one of two check boxes checked: when a click leaves both unchecked, the first one
 * is checked again.
 */
package app.dialogs;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

public class FirstCheckBoxEnforcer implements OnClickListener {
	public final CheckBox firstCheck;
	public final CheckBox secondCheck;

	/**
	 * The fragment argument is not stored.
	 */
	public FirstCheckBoxEnforcer(ViewSettingsDialog fragment, CheckBox firstCheck, CheckBox secondCheck) {
		this.firstCheck = firstCheck;
		this.secondCheck = secondCheck;
	}

	@Override
	public void onClick(View v) {
		if (!firstCheck.isChecked() && !secondCheck.isChecked())
			firstCheck.setChecked(true);
	}
}
