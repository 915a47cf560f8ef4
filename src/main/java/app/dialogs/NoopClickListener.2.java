package app.dialogs;

import android.content.DialogInterface;

/**
 * Does nothing on click; the constructor argument is not used.
 */
public class NoopClickListener implements DialogInterface.OnClickListener {
    public NoopClickListener(DataPolicyDeclineListener dataPolicyDeclineListener) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
