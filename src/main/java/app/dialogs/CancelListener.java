/*
 * Closes the dialog when its button is pressed; the PositionDialog passed to the constructor is
 * not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnClickListener {
    public CancelListener(PositionDialog owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
