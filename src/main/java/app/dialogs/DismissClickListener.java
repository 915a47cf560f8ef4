/*
 * Button listener that only dismisses the clicked dialog; the constructor argument is ignored.
 */
package app.dialogs;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(RecordingPathDialog2 recordingPathDialog2) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
