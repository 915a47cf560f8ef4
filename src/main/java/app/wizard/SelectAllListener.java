/*
 * Listener for the EPG checkbox that sets every bouquet checkbox in
 * DataUpdateDetailFragment.serviceCheckBoxes to the EPG box's new state; each of those changes
 * also runs that box's ServiceCheckListener.
 */
package app.wizard;

import android.widget.CompoundButton;

import app.model2.ServiceGroup;

public class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
	
	public SelectAllListener(DataUpdateDetailFragment f) {
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		for (ServiceGroup sg : DataUpdateDetailFragment.serviceCheckBoxes.keySet()) {
			if (isChecked)
				DataUpdateDetailFragment.serviceCheckBoxes.get(sg).setChecked(true);
			else
				DataUpdateDetailFragment.serviceCheckBoxes.get(sg).setChecked(false);
		}
	}
}
