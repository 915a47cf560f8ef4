/*
 * Stops automatic updating when its dialog button is pressed. It cancels all queued tasks, queues
 * a background index task, stops the background service, and reports the refresh as finished
 * before starting a full refresh.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.tasks.BaseTask;
import app.tasks.IndexAction;
import app.tasks.TaskManager;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.MainActivity;

public class StopUpdateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public StopUpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Cancelling comes first so that the index task queued next is not cancelled along with
        // the older tasks.
        TaskManager.getInstance(this.activity).cancelAll();

        TaskManager.getInstance(this.activity).addTask(new IndexAction("Notification stop auto update", BaseTask.TaskPriority.BACKGROUND, 222, "", "", true));

        activity.stopService(new Intent(this.activity, BackgroundService.class));
        // The finished event carries the main activity's class string as its value.
        EpgManager.getInstance(this.activity).notifyListeners("REFRESH_FINISHED", MainActivity.class.toString());

        EpgManager.getInstance(this.activity).refreshAll();
    }
}
