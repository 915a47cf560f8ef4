/*
 * Marks the service carried by a CONTROL_STREAM_FINISHED event as selected in the picon adapter,
 * on the UI thread.
 */
package app.stream;

import app.model2.Service2;

import java.beans.PropertyChangeEvent;

public class StreamFinishedRunnable implements Runnable {
    private final StreamFragment outerFragment;
    private final PropertyChangeEvent event;

    public StreamFinishedRunnable(StreamFragment outerFragment, PropertyChangeEvent event) {
        this.outerFragment = outerFragment;
        this.event = event;
    }

    public void run() {
        // Unlike ServiceInfoUpdater, a null new value leaves the current selection untouched
        // instead of clearing it.
        if (this.event.getNewValue() != null && StreamFragment.getPiconAdapter(this.outerFragment) != null) {
            StreamFragment.getPiconAdapter(this.outerFragment).setSelectedService((Service2) this.event.getNewValue());
        }
    }
}
