/*
 * Shows a wait dialog while a BlankAction runs at high priority and waits for the manager's
 * VPS_CHECK property event. The dialog registers itself as a listener when it is created. It stops
 * listening on the first VPS_CHECK answer or when destroyed, whichever comes first. A negative
 * answer turns off the profile's timer VPS check and shows a toast. Either result goes to checker,
 * if set, and then the dialog is dismissed.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.listeners2.TimerEditFragment;
import app.tasks.BaseTask;
import app.tasks.BlankAction;
import app.tasks.TaskManager;
import app.util.Strings;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Checks whether the receiver has the VPS plugin (BlankAction, answered with VPS_CHECK). Without
 * it the VPS option is switched off again and the user is told; the timer editor in checker, if
 * any, gets the result.
 */
public class VpsCheckDialog extends BaseDialogFragment implements PropertyChangeListener {
    public TimerEditFragment checker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registering before the task is queued means an answer that comes back quickly cannot be
        // missed.
        EpgManager.getInstance(getHostActivity()).addListener(this);
        TaskManager.getInstance(getHostActivity()).addTask(new BlankAction("VPS check", BaseTask.TaskPriority.HIGH));

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this));
        builder.setTitle(R.string.vps_default);
        builder.setMessage(R.string.please_wait);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        // The listener is removed again here, so a dialog closed with Cancel before any answer
        // stops getting events.
        EpgManager.getInstance(getHostActivity()).propertyListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Other property events are ignored. Once the fragment has no host activity it can neither
        // touch the UI nor read preferences, so the event is dropped.
        if (!"VPS_CHECK".equals(event.getPropertyName()) || getHostActivity() == null)
            return;
        // Only Boolean.TRUE counts as available; null or any other value is taken as missing VPS
        // support.
        final boolean available = Boolean.TRUE.equals(event.getNewValue());
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unregistering first makes this the only answer handled, even if VPS_CHECK is
                // fired again.
                EpgManager.getInstance(getHostActivity()).propertyListeners.remove(VpsCheckDialog.this);
                if (!available) {
                    Preferences.getInstance(getHostActivity()).putProfileBoolean("check_timer_vps", false);
                    Toast.makeText(getHostActivity(), R.string.vps_failed_msg, Toast.LENGTH_LONG).show();
                }
                if (checker != null)
                    checker.setVpsEnabled(available);
                try {
                    dismiss();
                } catch (Exception e) {
                    // already gone
                }
            }
        });
    }
}
