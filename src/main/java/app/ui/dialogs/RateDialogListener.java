/*
 * Dialog click listener that shows a RateDialogFragment for the stored activity through its
 * fragment manager; the ChangeLog argument is not kept.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialogs.RateDialogFragment;

public class RateDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public RateDialogListener(ChangeLog config, Activity activity) {

        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        RateDialogFragment dlg = new RateDialogFragment();
        dlg.activity = activity;
        // Exceptions from show are swallowed, so if the fragment cannot be shown the click has no
        // effect.
        try {
            dlg.show(activity.getFragmentManager(), "fragment_rate_dialog");
        } catch (Exception e1) {
        }
    }
}
