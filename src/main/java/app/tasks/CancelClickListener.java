/*
 * Dialog button handler that cancels the dialog it belongs to.
 */
package app.tasks;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // cancel() also fires the dialog's cancel listener, unlike dismiss().
        dialog.cancel();
    }

}
