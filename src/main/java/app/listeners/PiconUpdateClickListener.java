/*
 * Opens the picon update dialog when a dialog button is pressed, showing it through the main
 * activity's fragment manager.
 */
package app.listeners;

import android.app.FragmentManager;
import android.content.DialogInterface;

import app.dialogs.PiconUpdateDialog;

import de.zenrotec.dreamepg.MainActivity;

public class PiconUpdateClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public PiconUpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        FragmentManager fm = this.activity.getFragmentManager();

        PiconUpdateDialog updateDialog = new PiconUpdateDialog();
        // The activity is assigned before show, so the dialog already holds it once it is
        // displayed.
        updateDialog.activity = this.activity;
        updateDialog.show(fm, "fragment_piconupdate_dialog");
    }
}
