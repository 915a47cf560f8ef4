/*
 * Clears the picon adapter's selected service when run. StreamFragment posts it on
 * CONTROL_STREAM_ANDROIDTV_FINISHED, and it does nothing while no adapter exists.
 */
package app.stream;

import app.model2.Service2;

public class ClearServiceInfoRunnable implements Runnable {
    private final StreamFragment fragment;

    public ClearServiceInfoRunnable(StreamFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (StreamFragment.getPiconAdapter(this.fragment) != null) {
            StreamFragment.getPiconAdapter(this.fragment).setSelectedService((Service2) null);
        }
    }
}
