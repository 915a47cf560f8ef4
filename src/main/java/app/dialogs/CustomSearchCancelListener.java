/*
 * Negative-button handler for CustomSearchDialog that only cancels the dialog; the constructor
 * argument is not kept.
 */
package app.dialogs;

import android.content.DialogInterface;

public class CustomSearchCancelListener implements DialogInterface.OnClickListener {

    public CustomSearchCancelListener(CustomSearchDialog manager) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
