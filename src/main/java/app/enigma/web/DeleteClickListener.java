/*
 * Dialog click listener that queues one movie delete task per selected event with the task
 * manager, then tells the fragment to finish its action.
 */
package app.enigma.web;

import android.app.Activity;
import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.tasks.MovieDeleteAction;
import app.tasks.TaskManager;

import java.util.List;
import java.util.UUID;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final List items;
    public final Activity activity;
    public final DreamFragment refresher;

    public DeleteClickListener(EpgManager epgManager, List items, Activity activity, DreamFragment refresher) {

        this.items = items;
        this.activity = activity;
        this.refresher = refresher;
    }

    public void onClick(DialogInterface dialog, int id) {

        // The raw list is cast here, so an element that is not an EpgEvent throws
        // ClassCastException inside the loop.
        for (EpgEvent m : (List<EpgEvent>) items) {
            // A random UUID keeps task names distinct, even for the same movie. The last flag is
            // true for every task when more than one item is selected: three items give true three
            // times, one item gives false.
            TaskManager.getInstance(activity).addTask(new MovieDeleteAction("Delete movie " + UUID.randomUUID().toString(), app.tasks.BaseTask.TaskPriority.NORMAL_BEFORE, m.path, m.getDisplayName(), items.size() > 1));
        }
        refresher.finishAction();
    }
}
