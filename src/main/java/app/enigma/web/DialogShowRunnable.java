/*
 * Runnable that builds a dialog from the stored builder and shows it when run.
 */
package app.enigma.web;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;

public class DialogShowRunnable implements Runnable {
    public final AlertDialog.Builder builder;

    public DialogShowRunnable(EpgManager epgManager, final AlertDialog.Builder builder1) {

        builder = builder1;
    }

    public void run() {
        Dialog dlg = builder.create();
        // Exceptions from show are swallowed, so a failed show leaves no dialog and nothing is
        // thrown to the caller.
        try {
            dlg.show();
        } catch (Exception e1) {
        }
    }
}
