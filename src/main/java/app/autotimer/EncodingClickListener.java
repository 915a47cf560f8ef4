/*
 * Handles a tap in the encoding dialog by showing the tapped label and setting the shared
 * settings' charset. Position 0 sets ISO8859-15 and position 1 sets UTF-8.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class EncodingClickListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;

    public final EncodingPicker picker;

    public EncodingClickListener(EncodingPicker picker, ArrayAdapter adapter) {
        this.picker = picker;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        picker.valueView.setText((CharSequence) adapter.getItem(i));

        // Change result
        if (i == 0) {
            // Any position past 1 changes only the label and leaves charset unchanged.
            AutoTimerEditFragment.settings.charset = "ISO8859-15";
        } else if (i == 1) {
            AutoTimerEditFragment.settings.charset = "UTF-8";
        }
    }
}
