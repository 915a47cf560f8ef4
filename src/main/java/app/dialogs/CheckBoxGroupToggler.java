/*
 * Click listener that makes two dependent check boxes follow a master box. When the master is
 * checked, both are checked and enabled; otherwise both are cleared and disabled.
 */
package app.dialogs;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

public class CheckBoxGroupToggler implements OnClickListener {
	public final CheckBox firstDependentBox;
	public final CheckBox masterBox;
	public final CheckBox secondDependentBox;

	/**
	 * The fragment argument is accepted but not stored; only the three boxes are kept.
	 */
	public CheckBoxGroupToggler(ViewSettingsDialog fragment, CheckBox masterBox, CheckBox firstDependentBox, CheckBox secondDependentBox) {
		this.masterBox = masterBox;
		this.firstDependentBox = firstDependentBox;
		this.secondDependentBox = secondDependentBox;
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles itself before its click listener runs, so this reads the new state.
		// Any earlier choice on either dependent is overwritten in both branches.
		if (masterBox.isChecked()) {
			firstDependentBox.setChecked(true);
			secondDependentBox.setChecked(true);

			firstDependentBox.setEnabled(true);
			secondDependentBox.setEnabled(true);
		} else {
			firstDependentBox.setChecked(false);
			secondDependentBox.setChecked(false);

			firstDependentBox.setEnabled(false);
			secondDependentBox.setEnabled(false);
		}
	}
}
