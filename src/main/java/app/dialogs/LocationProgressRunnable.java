/*
 * Sets the progress dialog's message to the locations-update text; UpdateProgressDialog posts it
 * on the UI thread on each movie count event.
 */
package app.dialogs;

import de.zenrotec.dreamepg.free.R;

/**
 * Updates on the Progress for Location Update
 */
public class LocationProgressRunnable implements Runnable {
    public final UpdateProgressDialog dialog;

    public LocationProgressRunnable(UpdateProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.setMessage(dialog.getContext().getResources().getString(R.string.updating_locations));
    }
}
