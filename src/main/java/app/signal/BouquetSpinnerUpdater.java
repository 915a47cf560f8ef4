/*
 * UI step run after a bouquet change. It enables both spinners again and selects the bouquet by
 * its name. It stores that position in SignalFragment.bouquetIndex, which the bouquet listener
 * compares against. It then gives the service spinner a new adapter built for the fragment.
 */
package app.signal;

import app.adapter.ServiceSpinnerAdapter;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

public class BouquetSpinnerUpdater implements Runnable {
    final private SignalFragment fragment;
    final private ServiceGroup bouquet;

    public BouquetSpinnerUpdater(SignalFragment sf, ServiceGroup newBouquet) {
        fragment = sf;
        bouquet = newBouquet;
    }

    @Override
    public void run() {

        fragment.getBouquetSpinner().setEnabled(true);
        fragment.getServiceSpinner().setEnabled(true);

        // Save last selected bouquet
        SignalFragment.bouquetIndex = fragment.getBouquetAdapter().getPosition(bouquet.name3);
        fragment.getBouquetSpinner().setSelection(SignalFragment.bouquetIndex);

        // Create new service spinner adapter
        fragment.setServiceAdapter(new ServiceSpinnerAdapter(fragment.getServiceSpinner(), fragment.getMainActivity(), fragment.getMainActivity(), R.layout.custom_spinner, fragment, false));
        fragment.getServiceSpinner().setAdapter(fragment.getServiceAdapter());
    }
}
