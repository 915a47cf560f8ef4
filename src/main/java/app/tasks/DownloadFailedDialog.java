/*
 * Runnable that builds and shows a themed download-failure alert. The message text comes from the
 * constructor and the Close button has no listener, so pressing it only dismisses the dialog.
 * Dialog settings come from EpgManager for the same activity.
 */
package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

/**
 * Runnable that shows a download-failure alert with the given message and a single Close button.
 */
public final class DownloadFailedDialog implements Runnable {
    public final Activity activity;
    public final String message;

    public DownloadFailedDialog(final Activity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {

        AlertDialog dialog;
        int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
        AlertDialog.Builder params = new AlertDialog.Builder(activity, theme);
        params.setTitle(params.getContext().getText(R.string.download_failed_title));
        params.setMessage(this.message);
        params.setNegativeButton(params.getContext().getText(R.string.close), null);
        dialog = params.create();

        // A failure to show the dialog, such as when the activity window is gone, is caught and
        // ignored.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
