/*
 * Writes a checkbox's new state into the enabled flag of the DeviceAdapter item at a fixed
 * position; the adapter is not notified and its ordering is not redone.
 */
package app.adapter;

import android.widget.CompoundButton;

import app.model2.StreamSettings;

public class DeviceCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final DeviceAdapter adapter;
    public final int position;

    public DeviceCheckListener(DeviceAdapter adapter,
                               int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final StreamSettings typedItem = adapter.getItem(position);
        typedItem.enabled = isChecked;

    }

}
