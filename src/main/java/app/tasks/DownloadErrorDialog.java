package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

/**
 * Runnable that shows a download-error alert with the given message and a Close button. It uses
 * the same title, layout and build steps as DownloadFailedDialog.
 */
public final class DownloadErrorDialog implements Runnable {
    public final Activity activity;
    public final String message;

    public DownloadErrorDialog(final Activity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {

        AlertDialog dialog;
        int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
        // Wrapping the activity in the resolved dialog theme means the texts and the dialog share
        // the same themed context.
        AlertController.AlertParams params = new AlertController.AlertParams(new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, theme)));
        params.mTitle = params.mContext.getText(R.string.download_failed_title);
        params.mMessage = this.message;
        params.mNegativeButtonText = params.mContext.getText(R.string.close);
        params.mNegativeButtonListener = null;
        dialog = new AlertDialog(params.mContext, theme);
        params.apply(dialog.mAlert);
        dialog.setCancelable(params.mCancelable);
        if (params.mCancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(params.mOnCancelListener);
        dialog.setOnDismissListener(params.mOnDismissListener);
        if (params.mOnKeyListener != null) {
            dialog.setOnKeyListener(params.mOnKeyListener);
        }

        // show() throws if the activity's window is no longer valid. That case is ignored.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
