/*
 * Handles a tap in a choice dialog for an ItemSelectClickListener by showing the tapped label in
 * that listener's target view and setting the shared settings' justPlay flag.
 */
package app.autotimer;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class ToggleOptionClickListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;

    public final ItemSelectClickListener picker;

    public ToggleOptionClickListener(ItemSelectClickListener picker, ArrayAdapter adapter) {
        this.picker = picker;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        picker.target.setText((CharSequence) adapter.getItem(i));
        // Change result
        if (i == 0) {
            AutoTimerEditFragment.settings.justPlay = false;
        } else {
            AutoTimerEditFragment.settings.justPlay = true;
        }
    }
}
