/*
 * Zaps to the service chosen in the signal screen's service spinner. It stops the refresh timer
 * and any queued "Signal" task, disables both spinners, queues a ZapAction and restarts polling at
 * 1000 ms.
 */
package app.signal;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.enigma.web.EpgManager;
import app.model2.Service2;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;

public class ServiceSelectedListener implements AdapterView.OnItemSelectedListener {
    private final SignalFragment fragment;

    public ServiceSelectedListener(SignalFragment sf) {
        fragment = sf;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Selections are ignored while isIgnoringServiceSelection() is true. ServiceSpinnerSync clears that
        // flag after setting the position itself.
        if (fragment.isIgnoringServiceSelection()) {
            return;
        }
        // The spinner position is turned into a service ref through the fragment's current service
        // adapter, and then into a channel.
        final String serviceRef = fragment.getServiceAdapter().getServiceRef(position);
        final Service2 channel = EpgManager.getInstance((Context) fragment.getMainActivity()).findChannel(serviceRef);
        // If the ref matches no channel, nothing happens: the timer keeps running and the spinners
        // stay enabled.
        if (channel != null) {

            if (fragment.getRefreshTimer() != null) {
                fragment.getRefreshTimer().cancel();
            }
            TaskManager.getInstance(fragment.getMainActivity()).removeTaskByName("Signal");
            fragment.getBouquetSpinner().setEnabled(false);
            fragment.getServiceSpinner().setEnabled(false);
            TaskManager.getInstance(fragment.getMainActivity()).addTask(new ZapAction("Zap", BaseTask.TaskPriority.NORMAL, channel, false));
            fragment.startPolling(1000);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
