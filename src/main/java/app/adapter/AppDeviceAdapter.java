/*
 * Lists StreamSettings entries as device rows, marking each as installed or not installed by its
 * verbose flag, which picks both the status text and the launcher icon. The constructor copies the
 * given list into the adapter. The two count methods scan the adapter's current items, so they
 * reflect any later changes made through the ArrayAdapter API.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model2.StreamSettings;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class AppDeviceAdapter extends ArrayAdapter<StreamSettings> {

    public AppDeviceAdapter(Context context, int resource, List<StreamSettings> data) {
        super(context, resource);

        this.addAll(data);
    }

    /**
     * Counts items whose verbose flag is set, the same flag getView uses to label a row as
     * installed; an empty adapter gives 0.
     */
    public int countInstalled() {
        int count= 0;
        for (int i= 0; i < this.getCount(); i++) {

            if (this.getItem(i).verbose)
                count++;
        }

        return count;
    }

    /**
     * Counts items whose enabled flag is set; getView does not show this flag.
     */
    public int countChecked() {
        int count= 0;
        for (int i= 0; i < this.getCount(); i++) {

            if (this.getItem(i).enabled)
                count++;
        }

        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.listitem_devices_app, parent, false);

        final TextView names = (TextView) customView.findViewById(R.id.deviceName);
        final ImageButton logo = (ImageButton) customView.findViewById(R.id.imageButtonLogo);

        String deviceName = this.getItem(position).password;

        String installed;
        if (this.getItem(position).verbose) {
            installed = getContext().getString(R.string.installed);
            logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_launcher_tv));

        } else {
            installed = getContext().getString(R.string.notinstalled);
            logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_launcher_grey));
        }

        // With a null or empty name the row shows only the status string; otherwise it shows the
        // name, then the status in parentheses on a second line, e.g. "Living room" followed by
        // "(installed text)".
        if (deviceName == null || deviceName.length() == 0) {
            names.setText(installed);
        } else {
            names.setText(deviceName + "\n" + "(" + installed + ")");
        }

        return customView;
    }
}
