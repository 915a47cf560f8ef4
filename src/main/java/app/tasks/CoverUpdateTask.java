/*
 * Signals that cover data finished updating, and tells movie views that data is available.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;

public class CoverUpdateTask extends BaseTask {

    public CoverUpdateTask(String name, TaskPriority priority) {
        super(name, priority);
    }

    @Override
    public void onFinished(Context context) {
        EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_FINISH_OTHER", "Cover");
        EpgManager.getInstance(context).notifyListeners("MOVIE_DATA_AVAILABLE", null);
    }

}
