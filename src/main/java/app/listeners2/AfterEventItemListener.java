/*
 * Handles a pick in the after-event list. It copies the picked label into the parent's valueView,
 * then stores a numeric code, written as a string, in the ageLimit field of the owner's timer.
 */
package app.listeners2;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class AfterEventItemListener implements DialogInterface.OnClickListener {
    public final AfterEventDialogClickListener parent;
    public final ArrayAdapter adapter;
    public AfterEventItemListener(AfterEventDialogClickListener autoTimerAfterEventDialogClickListener, ArrayAdapter arrayAdapter) {
        parent = autoTimerAfterEventDialogClickListener;
        adapter = arrayAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        parent.valueView.setText((CharSequence)this.adapter.getItem(item));
        // The labels run auto, standby, deep standby, nothing (codes 3, 1, 2, 0); an index above 3
        // changes only the label, not the timer.
        if (item == 0) {
            // For example, picking index 0 stores the string "3", and picking index 3 stores "0";
            // the codes do not follow the list order.
            TimerEditFragment.timerOf(parent.owner).ageLimit = "3";
        } else if (item == 1) {
            TimerEditFragment.timerOf(parent.owner).ageLimit = "1";
        } else if (item == 2) {
            TimerEditFragment.timerOf(parent.owner).ageLimit = "2";
        } else if (item == 3) {
            TimerEditFragment.timerOf(parent.owner).ageLimit = "0";
        }
    }
}
