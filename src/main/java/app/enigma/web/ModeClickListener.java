/*
 * Dialog click listener that opens the player link for the stored activity, passing true as the
 * timer flag only when the stored mode is 3.
 */
package app.enigma.web;

import android.app.Activity;
import android.content.DialogInterface;

public final class ModeClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public ModeClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Any other mode, for example 1 or 2, passes false.
        boolean useTimer = mode == 3;
        EpgManager.openPlayerLink(activity, useTimer);
    }
}
