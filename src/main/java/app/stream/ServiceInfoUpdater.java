/*
 * Copies the active service carried by an ACTIVE_SERVICE_INFORMATION event into the picon
 * adapter's selection on the UI thread. A null new value clears the selection.
 */
package app.stream;

import app.model2.Service2;

import java.beans.PropertyChangeEvent;

public class ServiceInfoUpdater implements Runnable {
    private final StreamFragment outerFragment;
    private final PropertyChangeEvent event;

    public ServiceInfoUpdater(StreamFragment outerFragment, PropertyChangeEvent event) {
        this.outerFragment = outerFragment;
        this.event = event;
    }

    public void run() {
        // Skipped entirely when loadPicons has not built an adapter, as happens while a stream
        // mode flag is set.
        if (StreamFragment.getPiconAdapter(this.outerFragment) != null) {
            if (this.event.getNewValue() != null)
                StreamFragment.getPiconAdapter(this.outerFragment).setSelectedService((Service2) this.event.getNewValue());
            else
                StreamFragment.getPiconAdapter(this.outerFragment).setSelectedService((Service2) null);
        }
    }
}
