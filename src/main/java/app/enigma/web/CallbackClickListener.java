/*
 * Dialog click listener that, whatever button is pressed, calls finishAction on the stored
 * fragment; the EpgManager argument is not kept.
 */
package app.enigma.web;

import android.content.DialogInterface;

import app.backup.DreamFragment;

public class CallbackClickListener implements DialogInterface.OnClickListener {
    public final DreamFragment refresher;

    public CallbackClickListener(EpgManager epgManager, DreamFragment refresher) {

        this.refresher = refresher;
    }

    public void onClick(DialogInterface dialog, int id) {
        refresher.finishAction();
    }
}
