/*
 * DataUpdateDialog attaches this listener to its EPG checkbox once all bouquet boxes exist.
 */
package app.dialogs;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.model2.ServiceGroup;

import java.util.Set;

/**
 * Checks or unchecks all bouquet checkboxes when the EPG checkbox changes
 */
public class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final DataUpdateDialog dialog;

    public SelectAllCheckListener(DataUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Every box in channelBoxes gets the new state, so individual bouquet picks are replaced
        // whenever EPG is toggled; with no bouquets nothing changes. The two branches differ only
        // in the value passed to setChecked, which always equals isChecked.
        if (isChecked) {
            for (ServiceGroup group : (Set<ServiceGroup>) DataUpdateDialog.getChannelBoxes(dialog).keySet()) {
                ((CheckBox) DataUpdateDialog.getChannelBoxes(dialog).get(group)).setChecked(true);
            }
        } else {
            for (ServiceGroup group : (Set<ServiceGroup>) DataUpdateDialog.getChannelBoxes(dialog).keySet()) {
                ((CheckBox) DataUpdateDialog.getChannelBoxes(dialog).get(group)).setChecked(false);
            }
        }
    }
}
