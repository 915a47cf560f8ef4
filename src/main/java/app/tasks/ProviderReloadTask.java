/*
 * When finished, notifies EpgManager listeners with PROVIDER_RELOAD and a null payload. Only a
 * Context is needed, not an Activity.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;

public class ProviderReloadTask extends BaseTask {

    public ProviderReloadTask(String stamping, TaskPriority priority) {
        super(stamping, priority);
    }

    @Override
    public void onFinished(Context activity){
        EpgManager.getInstance(activity).notifyListeners("PROVIDER_RELOAD", null);
    }
}
