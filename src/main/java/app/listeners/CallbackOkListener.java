/*
 * Dialog click handler that always calls finishAction on the given DreamFragment; the button index
 * and the dialog play no part.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;

import de.zenrotec.dreamepg.MainActivity;

public class CallbackOkListener implements DialogInterface.OnClickListener {
    private final DreamFragment callback;

    public CallbackOkListener(MainActivity activity, DreamFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.finishAction();
    }
}
