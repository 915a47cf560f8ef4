/*
 * Final step of a data update run, performing the cleanup and follow-up actions in a fixed order.
 * It first closes the update in EpgManager and clears BackgroundService.isUpdating, then
 * broadcasts DATA_UPDATE_FINISHED. Next it may put the receiver into standby and switch the active
 * profile. Last it refreshes timer alarms.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.listeners.Preferences;
import app.util.Strings;
import de.zenrotec.dreamepg.BackgroundService;

public class DataUpdateFinishedTask extends BaseTask {

    public final boolean standby;
    /**
     * A negative value, such as -1, keeps the current profile; any value of 0 or more becomes the
     * active profile index.
     */
    public final int targetIndex;

    public DataUpdateFinishedTask(String name, TaskPriority priority, boolean standby, int targetIndex) {
        super(name, priority);
        this.standby = standby;
        this.targetIndex = targetIndex;
    }

    @Override
    public void onFinished(Context context) {
        EpgManager.log("doAfterTask DataUpdateFinishedTask", false, false, false);

        EpgManager.getInstance(context).finishDataUpdate();

        // Cleared before the broadcast, so listeners that react to DATA_UPDATE_FINISHED already
        // see no update running.
        BackgroundService.isUpdating = false;

        EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_FINISHED", "");

        if (standby)
            Enigma2Client.getInstance().setPowerState(Enigma2Client.PowerCommand.STANDBY);

        if (targetIndex >= 0)
            Preferences.getInstance(context).setActiveProfile(targetIndex);

        // A failure while scheduling alarms is logged and not rethrown, so the earlier steps stay
        // in effect.
        try {
            EpgManager.getInstance(context).updateTimerAlarms(null);
        } catch (Exception ex) {
            Strings.logException(ex, Strings.newBuilder("Exception DataUpdateFinishedTask: "), false, false, false);
        }
    }

}
