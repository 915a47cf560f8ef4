/*
 * Runnable that shows a progress dialog with the import-started message and stores it in the
 * helper's progressDialog through assignDialog. It creates a dialog, so it must run on the UI
 * thread.
 */
package app.backup2;

import android.app.Activity;
import android.content.Context;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class ImportStarter implements Runnable {
    public final BackupHelper helper;
    public final Activity activity;

    public ImportStarter(BackupHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void run() {
        BackupHelper.assignDialog(this.helper, EpgManager.getInstance((Context) this.activity).showProgressDialog(R.string.please_wait, R.string.import_started, this.activity));
    }
}
