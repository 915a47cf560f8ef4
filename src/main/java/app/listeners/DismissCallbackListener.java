/*
 * On click it only calls finishAction on the given fragment, which must not be null.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;

import de.zenrotec.dreamepg.MainActivity;

public class DismissCallbackListener implements DialogInterface.OnClickListener {

    public final DreamFragment onDone;

    public DismissCallbackListener(final MainActivity activity,
                                   final DreamFragment onDone) {
        this.onDone = onDone;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        onDone.finishAction();
    }
}
