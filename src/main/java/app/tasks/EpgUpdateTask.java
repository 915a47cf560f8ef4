/*
 * Holds an EPG service group set after construction, and reports the end of an EPG update.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;

public class EpgUpdateTask extends BaseTask {

    public ServiceGroup epgItem;

    protected EpgUpdateTask() {
        // Name and priority are both null for this task type.
        super(null, null);
    }

    @Override
    public void onFinished(Context context) {
        EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_FINISH_OTHER", "EPG");
    }

    public ServiceGroup getEpgItem() {
        return epgItem;
    }

}
