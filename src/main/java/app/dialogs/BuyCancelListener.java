/*
 * Negative-button handler for PremiumDialog that only cancels the dialog; the constructor argument
 * is not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

public class BuyCancelListener implements DialogInterface.OnClickListener {
    public BuyCancelListener(PremiumDialog manager) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
