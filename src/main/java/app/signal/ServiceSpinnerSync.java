/*
 * Moves the service spinner to the service carried by a property change event. It clears the
 * fragment's ignore flag and enables both spinners.
 */
package app.signal;

import android.widget.Spinner;

import app.adapter.ServiceSpinnerAdapter;
import app.model2.Service2;

import java.beans.PropertyChangeEvent;

public class ServiceSpinnerSync implements Runnable {
    final private SignalFragment fragment;
    final private PropertyChangeEvent evt;

    public ServiceSpinnerSync(SignalFragment sf, PropertyChangeEvent event) {
        fragment = sf;
        evt = event;
    }

    @Override
    public void run() {
        final Spinner sp = fragment.getServiceSpinner();
        final ServiceSpinnerAdapter adapter = fragment.getServiceAdapter();

        // The event's new value must be a Service2; any other type throws a ClassCastException
        // here.
        final Service2 service = (Service2) evt.getNewValue();
        final String id = service.serviceName;
        //Searching for item in Spinner and set the position iterating the spinner record
        int i;
        // A linear scan stops at the first entry equal to the service name.
        for (i = 0; i < adapter.getCount(); i++) {
            // Entries are matched against the service's serviceName.
            if (adapter.getItem(i).equals(id))
                break;
        }
        // If no entry matches, the loop ends with i equal to the count, and the first entry is
        // selected instead.
        if (i == adapter.getCount())
            i = 0;
        sp.setSelection(i);
        fragment.setIgnoreServiceSelection(false);

        // enable bouquet spinner
        fragment.getBouquetSpinner().setEnabled(true);
        fragment.getServiceSpinner().setEnabled(true);
    }
}
