/*
 * Forwards each checkbox toggle, with its new checked state, to
 * RecordingPathDialog2.setAutoUpdateChecked for the dialog it was built with.
 */
package app.dialogs;

import android.widget.CompoundButton;

public class LocationCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final RecordingPathDialog2 dialog;

    public LocationCheckListener(RecordingPathDialog2 owner) {
        dialog = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RecordingPathDialog2.setAutoUpdateChecked(dialog, isChecked);
    }
}
