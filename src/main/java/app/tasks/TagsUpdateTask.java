/*
 * Signals that tag data finished updating, with two listener events.
 */
package app.tasks;

import android.content.Context;

import app.enigma.web.EpgManager;

public class TagsUpdateTask extends BaseTask {

    public TagsUpdateTask(String name, TaskPriority priority) {
        super(name, priority);
    }

    @Override
    public void onFinished(Context context) {
        EpgManager.getInstance(context).notifyListeners("DATA_UPDATE_FINISH_OTHER", "Tags");
        // Sent after the generic finish notice, with "Tags" as the payload of both events.
        EpgManager.getInstance(context).notifyListeners("TAGS_UPDATED", "Tags");
    }

}
