/*
 * Carries the bouquet being updated and, when finished, sends the same two bouquet events as a
 * bouquet data load.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;

public class BouquetUpdateTask extends BaseTask {

    public final ServiceGroup bouquet;

    public BouquetUpdateTask(String name, TaskPriority priority, ServiceGroup bouquet) {
        super(name, priority);

        this.bouquet = bouquet;
    }

    @Override
    public void onFinished(Context context) {
        EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_FINISH_OTHER", "Bouquets");
        // Sent after the finish-other notice, so listeners learn the update ended before reloading
        // bouquet data.
        EpgManager.getInstance(context).notifyListeners("BOUQUET_DATA_AVAILABLE", null);
    }

    public ServiceGroup getBouquet() {
        return bouquet;
    }

}
