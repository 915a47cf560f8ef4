/*
 * Shows StreamSettings entries as device rows with an enable checkbox, placing enabled entries
 * before disabled ones. Each checkbox gets a DeviceCheckListener bound to its row position. The
 * listener writes the new state straight into that entry's enabled flag, so countEnabled reflects
 * toggles without a reload.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.model2.StreamSettings;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends ArrayAdapter<StreamSettings> {

    public DeviceAdapter(Context context, int resource, List<StreamSettings> data) {
        super(context, resource);

        // Two passes keep the original relative order inside each group; e.g. [A off, B on, C off]
        // becomes [B, A, C].
        List<StreamSettings> sorted = new ArrayList<>();

        for (StreamSettings s: data) {
            if (s.enabled)
                sorted.add(s);
        }

        for (StreamSettings s: data) {
            if (!s.enabled)
                sorted.add(s);
        }

        this.addAll(sorted);
    }

    public int countEnabled() {
        int count= 0;
        for (int i= 0; i < this.getCount(); i++) {

            if (this.getItem(i).enabled)
                count++;
        }

        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.listitem_devices, parent, false);

        final TextView names = (TextView) customView.findViewById(R.id.deviceName);
        final TextView ip = (TextView) customView.findViewById(R.id.deviceIP);

        String deviceName = this.getItem(position).password;

        // Without a name, the user value takes the main line and the second line is hidden;
        // otherwise the name goes above and the user value below.
        if (deviceName == null || deviceName.length() == 0) {
            names.setText(this.getItem(position).user);
            ip.setVisibility(View.GONE);
        } else {
            names.setText(deviceName);
            ip.setText(this.getItem(position).user);
            ip.setVisibility(View.VISIBLE);
        }

        final CheckBox checkboxdevice = (CheckBox) customView.findViewById(R.id.checkBoxDeviceEnabled);
        // The checked state is set before the listener is attached, so the initial value is not
        // written back as a change.
        checkboxdevice.setChecked(this.getItem(position).enabled);
        checkboxdevice.setOnCheckedChangeListener(new DeviceCheckListener(
                this, position));

        return customView;
    }
}
