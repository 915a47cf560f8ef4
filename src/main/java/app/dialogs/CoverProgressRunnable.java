/*
 * Sets the progress dialog's message to the cover-update text; UpdateProgressDialog posts it on
 * the UI thread when a cover update starts.
 */
package app.dialogs;

import de.zenrotec.dreamepg.free.R;

/**
 * Updates on the Progress for Cover Update
 */
public class CoverProgressRunnable implements Runnable {
    public final UpdateProgressDialog dialog;

    public CoverProgressRunnable(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.setMessage(dialog.getContext().getResources().getString(R.string.updating_cover));
    }
}
