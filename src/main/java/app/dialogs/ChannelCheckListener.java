/*
 * Keeps the EPG checkbox of DataUpdateDialog in line with its per-group channel checkboxes.
 * Checking a channel box forces EPG on. Unchecking one sets EPG to whether any box in the dialog's
 * map is still checked.
 */
package app.dialogs;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;

public class ChannelCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final DataUpdateDialog owner;

	public final CheckBox box;

	public ChannelCheckListener(final DataUpdateDialog _owner, final CheckBox _box) {
		this.owner = _owner;
		this.box = _box;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			if (!DataUpdateDialog.getEpgCheckBox(this.owner).isChecked()) {
				// The EPG listener is removed before setChecked and bound again afterwards, so
				// this change made in code does not run the EPG box's own handler.
				DataUpdateDialog.getEpgCheckBox(this.owner).setOnCheckedChangeListener(null);
				DataUpdateDialog.getEpgCheckBox(this.owner).setChecked(true);
				DataUpdateDialog.bindEpgListener(owner);
			}
		} else {
			boolean otherChecked = false;
			for (final ServiceGroup group : DataUpdateDialog.getChannelBoxes(this.owner).keySet()) {
				if (DataUpdateDialog.getChannelBoxes(this.owner).get(group).isChecked()) {
					otherChecked = true;
				}
			}

			DataUpdateDialog.getEpgCheckBox(this.owner).setOnCheckedChangeListener(null);
			DataUpdateDialog.getEpgCheckBox(this.owner).setChecked(otherChecked);
			DataUpdateDialog.bindEpgListener(owner);
		}
		// The checkbox theme is applied again to this box after every change, whether checked or
		// unchecked.
		EpgManager.getInstance(this.owner.getHostActivity()).applyCheckBoxTheme(this.box, this.owner.getHostActivity());
	}

}
