/*
 * Handles confirmation in AutoTimerPreviewDialog by choosing among a nag screen, a new autotimer
 * and a change to an existing one. A single-tuner receiver or a receiver reporting an outdated
 * OpenWebif version gets a nag-screen event through EpgManager listeners instead of a task.
 * Otherwise the dialog's saved flag selects AddAutotimerTask or ChangeAutotimerTask, and the host
 * MainActivity goes back before the dialog is cancelled.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model2.NetworkInfo2;
import app.tasks.AddAutotimerTask;
import app.tasks.BaseTask;
import app.tasks.ChangeAutotimerTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;

public class AutotimerConfirmListener implements DialogInterface.OnClickListener {

    public final AutoTimerPreviewDialog manager;

    public AutotimerConfirmListener(AutoTimerPreviewDialog manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Warn if just one tuner is available
        if (EpgManager.getInstance(manager.getHostActivity()).hasOneTuner()) {
            ((MainActivity) manager.getHostActivity()).goBack();
            dialog.cancel();
            // This branch queues no autotimer task; listeners get the nag event only after the
            // screen is left and the dialog is cancelled.
            EpgManager.getInstance(manager.getHostActivity()).notifyListeners("SHOW_NAG_SCREEN_AUTOTIMER", (Object) null);
        } else {
            // Check device info - older OpenWebif versions get a nag screen
            if (Enigma2Client.getInstance().deviceInfo != null) {
                // Get device info
                NetworkInfo2 info = Enigma2Client.getInstance().deviceInfo;
                // Set only when the gateway string names OpenWebif with an outdated version.
                boolean oawif = false;
                // Get webif info
                if (info.gateway != null && info.gateway.toUpperCase().contains("OWIF")) {
                    // Versions 0.1.x and 0.2.x except 0.2.9 are outdated
                    String version = info.gateway.replace("OWIF", "").trim();
                    // Examples: gateway "OWIF 0.2.4" gives "0.2.4" and is flagged; "OWIF 0.2.9"
                    // and "OWIF 1.0" are not.
                    if (!version.equals("0.2.9") && (version.startsWith("0.2.") || version.startsWith("0.1."))) {
                        // Outdated OpenWebif found: show nag screen to update to newer version
                        oawif = true;
                    }
                }

                // An outdated version queues no task and skips goBack; only the nag event is sent.
                if (oawif) {
                    // Show nag screen
                    EpgManager.getInstance(manager.getHostActivity()).notifyListeners("SHOW_NAG_SCREEN_AUTOTIMER_OPENWEBIF", (Object) null);
                } else {
                    // A true saved flag adds a new autotimer from the event source; otherwise a
                    // change task gets both the event and the search source.
                    if (AutoTimerPreviewDialog.getSaved(manager)) {
                        TaskManager.getInstance(manager.getHostActivity())
                                .addTask(new AddAutotimerTask("Add autotimer", BaseTask.TaskPriority.NORMAL, AutoTimerPreviewDialog.getEventSource(manager)));
                    } else {
                        TaskManager.getInstance(manager.getHostActivity()).addTask(
                                new ChangeAutotimerTask("Change autotimer", BaseTask.TaskPriority.NORMAL, AutoTimerPreviewDialog.getEventSource(manager), AutoTimerPreviewDialog.getSearchSource(manager)));
                    }
                    ((MainActivity) manager.getHostActivity()).goBack();
                    dialog.cancel();
                }
            } else {
                // With no device info the version check is skipped and the same add-or-change
                // choice runs directly.
                if (AutoTimerPreviewDialog.getSaved(manager)) {
                    TaskManager.getInstance(manager.getHostActivity())
                            .addTask(new AddAutotimerTask("Add autotimer", BaseTask.TaskPriority.NORMAL, AutoTimerPreviewDialog.getEventSource(manager)));
                } else {
                    TaskManager.getInstance(manager.getHostActivity()).addTask(new ChangeAutotimerTask("Change autotimer", BaseTask.TaskPriority.NORMAL, AutoTimerPreviewDialog.getEventSource(manager), AutoTimerPreviewDialog.getSearchSource(manager)));
                }
                ((MainActivity) manager.getHostActivity()).goBack();
                dialog.cancel();
            }
        }
    }
}
