/*
 * Negative-button handler for AutoTimerPreviewDialog that only cancels the dialog; the constructor
 * argument is not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

public class AutoTimerPreviewCancelListener implements DialogInterface.OnClickListener {

    public AutoTimerPreviewCancelListener(AutoTimerPreviewDialog manager) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
