/*
 * Responds to a bouquet chosen in the signal screen's spinner. Spinner position 0 is not a
 * bouquet; position n maps to bouquetList index n-1. When the choice differs from
 * SignalFragment.bouquetIndex, the listener stops the current refresh, records the new index and
 * notifies listeners. It then disables both spinners and zaps to the bouquet's first service.
 * Polling is restarted at 1000 ms.
 */
package app.signal;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.enigma.web.EpgManager;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;

import java.util.List;

public class BouquetSelectedListener implements AdapterView.OnItemSelectedListener {
    private final SignalFragment fragment;

    public BouquetSelectedListener(SignalFragment sf) {
        fragment = sf;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (fragment.getMainActivity() == null) {
            return;
        }
        // bouquet selected
        if (position > 0) {

            final List<ServiceGroup> bouquetList = EpgManager.getInstance((Context) fragment.getMainActivity()).getBouquets();
            // Example: position 3 needs at least 3 bouquets and selects bouquetList.get(2).
            if (bouquetList.size() >= position) {
                fragment.setBouquet(bouquetList.get(position - 1));
            }

            // Choosing the bouquet that is already recorded changes nothing further, so no zap is
            // started.
            if (position != SignalFragment.bouquetIndex && position > 0 && bouquetList.size() >= position) {
                // cancel refresh timer
                if (fragment.getRefreshTimer() != null) {
                    fragment.getRefreshTimer().cancel();
                }

                // The cancelled timer and the removed "Signal" task keep old readings from
                // arriving during the zap.
                TaskManager.getInstance(fragment.getMainActivity()).removeTaskByName("Signal");
                SignalFragment.bouquetIndex = position;
                EpgManager.getInstance((Context) fragment.getMainActivity()).notifyListeners("SIGNAL_BOUQUET_SELECTED", bouquetList.get(position - 1));

                // load the first channel
                if (bouquetList.get(position - 1).limitedServices.size() > 0) {
                    final Service2 s2 = bouquetList.get(position - 1).limitedServices.get(0);
                    // The spinners stay disabled until one of the package's runnables enables them
                    // again. A bouquet with no services starts no zap, so its spinners are left as
                    // they were.
                    fragment.getBouquetSpinner().setEnabled(false);
                    fragment.getServiceSpinner().setEnabled(false);
                    TaskManager.getInstance(fragment.getMainActivity()).addTask(new ZapAction("Zap", BaseTask.TaskPriority.NORMAL, s2, false));
                }
                fragment.startPolling(1000);
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
