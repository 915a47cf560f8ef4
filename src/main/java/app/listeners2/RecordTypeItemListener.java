package app.listeners2;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * Handles a pick in the record-type list: shows the chosen label, then sets justPlay and
 * always-zap (pin) together.
 */
public class RecordTypeItemListener implements DialogInterface.OnClickListener {
    public final RecordTypeDialogClickListener parent;
    public final ArrayAdapter adapter;
    
    public RecordTypeItemListener(RecordTypeDialogClickListener recordTypeDialogClickListener,ArrayAdapter arrayAdapter) {
        this.parent = recordTypeDialogClickListener;
        this.adapter = arrayAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parent.valueView.setText((CharSequence)this.adapter.getItem(which));
        // Index 0 gives justPlay 0 / always-zap 0, index 2 gives 0 / 1; index 1 and any other
        // index give 1 / 0.
        if (which == 0) {
            TimerEditFragment.timerOf(parent.owner).channelNo = "0";
            TimerEditFragment.timerOf(parent.owner).pin = "0";
        } else if (which == 2) {
            TimerEditFragment.timerOf(parent.owner).channelNo = "0";
            TimerEditFragment.timerOf(parent.owner).pin = "1";
        } else {
            TimerEditFragment.timerOf(parent.owner).channelNo = "1";
            TimerEditFragment.timerOf(parent.owner).pin = "0";
        }
    }
}
