/*
 * Keeps the EPG checkbox in line with the bouquet checkboxes of DataUpdateDetailFragment: checking
 * a bouquet checks the EPG box, and unchecking one leaves the EPG box checked only if some bouquet
 * is still checked. The EPG listener is removed before each setChecked and rebound through
 * refreshBinding afterwards, so SelectAllListener does not push the change back to all bouquets.
 */
package app.wizard;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;

public class ServiceCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final View containerView;
	public final CheckBox epgCheckBox;
	public final AppCompatCheckBox serviceCheckBox;
	public final DataUpdateDetailFragment owner;

	public ServiceCheckListener(DataUpdateDetailFragment owner, CheckBox checkBoxEPG, View v, AppCompatCheckBox serviceBox) {
		this.owner = owner;
		this.epgCheckBox = checkBoxEPG;
		this.containerView = v;
		this.serviceCheckBox = serviceBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		
		if (isChecked) {
			if (!epgCheckBox.isChecked()) {
				this.epgCheckBox.setOnCheckedChangeListener(null);
				this.epgCheckBox.setChecked(true);
				DataUpdateDetailFragment.refreshBinding(this.owner, this.containerView);
			}
		} else {
			// Example: with two bouquets, unchecking the last checked one leaves this false and
			// unchecks the EPG box.
			boolean checked = false;
			
			for (ServiceGroup sg : DataUpdateDetailFragment.serviceCheckBoxes.keySet()) {		
				if (DataUpdateDetailFragment.serviceCheckBoxes.get(sg).isChecked()) {
					checked = true;
				}
			}
			
			this.epgCheckBox.setOnCheckedChangeListener(null);
			this.epgCheckBox.setChecked(checked);
			DataUpdateDetailFragment.refreshBinding(this.owner, this.containerView);
		}
		
		
		EpgManager.getInstance((Context) owner.getWizard()).applyCheckBoxTheme(this.serviceCheckBox, owner.getWizard());
	}

	
}
