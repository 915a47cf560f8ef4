/*
 * Marks the end of a bouquet data load and tells listeners which bouquet events to react to. The
 * silent, changed and updated flags are fixed when the task is built. onFinished reads updated to
 * decide whether a change event is sent as well.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;

public class BouquetDataTask extends BaseTask {

    public boolean updated = false;
    public boolean changed = false;
    public final boolean silent;

    public BouquetDataTask(String name, TaskPriority priority, boolean silent) {
        super(name, priority);
        this.silent = silent;
        this.changed = false;
        // Both flags start false, so onFinished will also send BOUQUET_DATA_CHANGED.
        this.updated = false;
    }

    @Override
    public void onFinished(Context context) {
        EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_FINISH_OTHER", "Bouquets");
        EpgManager.getInstance(context).notifyListeners("BOUQUET_DATA_AVAILABLE", null);
        // BOUQUET_DATA_CHANGED is sent only when updated is false; the two earlier events are
        // always sent.
        if (!updated)
            EpgManager.getInstance(context).notifyListeners("BOUQUET_DATA_CHANGED", null);
    }

    public BouquetDataTask(String name, TaskPriority priority, boolean silent, boolean changed, boolean updated) {
        super(name, priority);
        this.silent = silent;
        this.changed = changed;
        this.updated = updated;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isChanged() {
        return changed;
    }

}
