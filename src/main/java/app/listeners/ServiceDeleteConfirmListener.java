/*
 * Runs when deleting channels from a bouquet is confirmed. It takes the bouquet from the calling
 * BouquetDetailFragment and queues one ServiceTask2 per channel. Each task carries the bouquet
 * reference, the channel reference and name, and the given service's sort index. The done callback
 * is told afterwards.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.tasks.BaseTask;
import app.tasks.ServiceTask2;
import app.tasks.TaskManager;
import app.ui.channels.BouquetDetailFragment;

import de.zenrotec.dreamepg.MainActivity;

import java.util.Iterator;
import java.util.List;

public class ServiceDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final DreamFragment callback;
    private final List services;
    private final Service2 service;
    private final DreamFragment doneCallback;

    public ServiceDeleteConfirmListener(MainActivity activity, DreamFragment callback, List services, Service2 service, DreamFragment doneCallback) {
        this.activity = activity;
        this.callback = callback;
        this.services = services;
        this.service = service;
        this.doneCallback = doneCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // callback must be a BouquetDetailFragment; any other fragment makes this cast throw
        // before a task is queued or finishAction runs.
        EpgEvent bouquet = ((BouquetDetailFragment)callback).bouquet2;

        Iterator iterator = services.iterator();

        while(iterator.hasNext()) {
            EpgEvent channel = (EpgEvent)iterator.next();
            TaskManager taskManager = TaskManager.getInstance(activity);
            // sortIndex comes from the single service field and is the same in every task of the
            // loop. The last flag is true only for more than one channel.
            BaseTask task = new ServiceTask2("Delete service " + channel.getServiceRef(), BaseTask.TaskPriority.NORMAL, bouquet.getServiceRef(), channel.getServiceRef(), channel.getDisplayName(),service.sortIndex,services.size() > 1);
            taskManager.addTask(task);
        }

        doneCallback.finishAction();
    }
}
