/*
 * Runnable that shows a please-wait progress dialog with the adding-directories message. It stores
 * the dialog in the static MainActivity.progressDialog, so the dialog stays reachable after run
 * returns.
 */
package app.listeners;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

/**
 * Runnable for showing a wait dialog
 */
public class WaitDialogRunnable implements Runnable
{
    private final MainActivity activity;

    public WaitDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        MainActivity.progressDialog = EpgManager.getInstance(activity).showProgressDialog(
                R.string.please_wait, R.string.adding_directories_content,
                activity);
    }
}
