/*
 * Dialog click listener that asks the owning EpgManager to show the import dialog for the stored
 * activity, always passing true as the flag.
 */
package app.enigma.web;

import android.app.Activity;
import android.content.DialogInterface;

public class RestartClickListener implements DialogInterface.OnClickListener {
    public final EpgManager owner;
    public final Activity activity;

    public RestartClickListener(EpgManager epgManager, Activity activity) {
        this.owner = epgManager;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.showImportDialog(activity, true);
    }
}
