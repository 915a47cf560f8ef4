/*
 * Handles a tap in the after-event list dialog by showing the tapped label in the picker's value
 * view and writing a matching keyword into the shared AutoTimerEditFragment.settings. The keyword
 * depends only on the tapped position, so the options array must list its entries in the order
 * checked below.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class AfterEventClickListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;

    public final AfterEventPicker picker;

    public AfterEventClickListener(AfterEventPicker picker, ArrayAdapter adapter) {
        this.picker = picker;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        picker.valueView.setText((CharSequence) adapter.getItem(i));

        // Change result
        if (i == 0) {
            // Positions 0 to 4 map to default, standby, shutdown, none and auto. Any other
            // position changes the label but leaves the setting as it was.
            AutoTimerEditFragment.settings.setAfterEvent("default");
        } else if (i == 1) {
            AutoTimerEditFragment.settings.setAfterEvent("standby");
        } else if (i == 2) {
            AutoTimerEditFragment.settings.setAfterEvent("shutdown");
        } else if (i == 3) {
            AutoTimerEditFragment.settings.setAfterEvent("none");
        } else if (i == 4) {
            AutoTimerEditFragment.settings.setAfterEvent("auto");
        }
    }
}
