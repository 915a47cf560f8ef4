/*
 * Asks for confirmation, and on Yes starts a worker thread that deletes the stored picons, clears
 * the caches and downloads the picons again. No just closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;
import app.util.Strings;

import de.zenrotec.dreamepg.free.R;

/**
 * Asks before the picons are downloaded from the receiver again, then starts the update.
 */
public class PiconUpdateDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this));
        builder.setTitle(R.string.picon_update_title);
        builder.setMessage(R.string.picon_update_msg);
        builder.setPositiveButton(R.string.yes, this);
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The manager is fetched here on the UI thread while the host activity is at hand, and the
        // worker only uses this reference.
        final EpgManager manager = EpgManager.getInstance(getHostActivity());
        // The download talks to the receiver, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deleting first and clearing the caches next comes before the update, so the
                // fresh download is not served from old files or cached entries.
                manager.deletePicons();
                manager.clearCaches();
                manager.updatePicons(true);
            }
        }).start();
    }
}
