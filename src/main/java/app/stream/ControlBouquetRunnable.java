package app.stream;

import app.adapter.PiconAdapter;

/**
 * Clears the selected service and reloads the picons.
 */
public class ControlBouquetRunnable implements Runnable {
    private final StreamFragment fragment;

    public ControlBouquetRunnable(StreamFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // Clear selected service
        PiconAdapter.selectedServiceRef = null;

        // The static selection is cleared first, so the reloaded picons start with nothing marked.
        fragment.loadPicons();
    }
}
