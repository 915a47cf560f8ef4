/*
 * Dialog button handler that cancels the dialog it is clicked in; the constructor's
 * DataDeleteDialog argument is ignored.
 */
package app.dialogs;

import android.content.DialogInterface;

public class CancelClickListener2 implements DialogInterface.OnClickListener {

    public CancelClickListener2(DataDeleteDialog dataDeleteDialog) {

    }


    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
