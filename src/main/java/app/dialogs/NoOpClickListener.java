/*
 * Button handler that does nothing, so pressing the button only closes the dialog as AlertDialog
 * buttons do; neither constructor keeps its argument.
 */
package app.dialogs;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener(RatingDialogListener owner) {
    }

    public NoOpClickListener(DataPolicyDeclineListener dataPolicyDeclineListener) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing happens
    }
}
