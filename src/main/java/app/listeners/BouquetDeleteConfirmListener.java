/*
 * Runs when deleting bouquets is confirmed. It queues one high-priority DeletedSnackTask per
 * bouquet with TaskManager, goes back if the dialog came from a bouquet detail screen, and then
 * calls finishAction on the done callback. The deletions happen in the queued tasks, not here.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.DeletedSnackTask;
import app.tasks.TaskManager;
import app.ui.channels.BouquetDetailFragment;

import de.zenrotec.dreamepg.MainActivity;

import java.util.Iterator;
import java.util.List;

public class BouquetDeleteConfirmListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;
    private final List bouquets;
    private final DreamFragment cancelCallback;
    private final DreamFragment doneCallback;

    public BouquetDeleteConfirmListener(MainActivity activity, List bouquets, DreamFragment cancelCallback, DreamFragment doneCallback) {
        this.activity = activity;
        this.bouquets = bouquets;
        this.cancelCallback = cancelCallback;
        this.doneCallback = doneCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // An empty list queues nothing, but the back step and finishAction still run.
        Iterator iterator = bouquets.iterator();

        EpgEvent bouquet;
        while(iterator.hasNext()) {
            bouquet = (EpgEvent)iterator.next();
            TaskManager taskManager = TaskManager.getInstance(activity);
            // The last flag is true only when the list holds more than one bouquet; with a single
            // bouquet it is false.
            BaseTask task = new DeletedSnackTask("Delete bouquet", BaseTask.TaskPriority.HIGH, bouquet.getServiceRef(), bouquet.getDisplayName(),bouquets.size() > 1);
            taskManager.addTask(task);
        }

        // Going back depends only on the cancel callback's type and happens before the done
        // callback is told.
        if (cancelCallback instanceof BouquetDetailFragment) activity.goBack();

        doneCallback.finishAction();
    }
}
