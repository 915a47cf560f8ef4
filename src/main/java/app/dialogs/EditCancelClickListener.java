/*
 * Cancel-button handler for the filter edit dialog that cancels the dialog delivering the click.
 */
package app.dialogs;

import android.content.DialogInterface;

public class EditCancelClickListener implements DialogInterface.OnClickListener {
    public EditCancelClickListener(FilterEditDialog filterEditDialog) {
    }

    @Override
    public void onClick(DialogInterface arg0,
                        int arg1) {
        arg0.cancel();
    }
}
