/*
 * Runnable that delivers one property change to every listener in the owner's propertyListeners
 * list, using the stored name and value as the new value.
 */
package app.enigma.web;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PropertyChangeNotifier implements Runnable {
    public final EpgManager owner;
    public final String name1;
    public final Object value;

    public PropertyChangeNotifier(EpgManager epgManager, String name1, Object value) {

        owner = epgManager;
        this.name1 = name1;
        this.value = value;
    }

    public void run() {
        for (PropertyChangeListener listener : owner.propertyListeners) {
            // The old value is always null, and the event source is this runnable, not the
            // EpgManager. Each listener gets its own event object.
            listener.propertyChange(new PropertyChangeEvent(this, name1, null, value));
        }
    }
}
