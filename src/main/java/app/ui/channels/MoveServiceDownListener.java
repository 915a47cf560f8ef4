/*
 * Queues a ChannelTask that moves one service of the adapter's bouquet from its zero-based count
 * to count + 1. bindView attaches it only when the row is not the last, so the target stays within
 * the list.
 */
package app.ui.channels;

import android.view.View;

import app.model2.Service2;
import app.tasks.BaseTask;
import app.tasks.ChannelTask;
import app.tasks.TaskManager;

public class MoveServiceDownListener implements View.OnClickListener {
    public final BouquetCursorAdapter adapter;
    public final Service2 service;

    public MoveServiceDownListener(BouquetCursorAdapter adapter, Service2 service) {
        this.adapter = adapter;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // The last argument negates the bouquet's radio flag; count 2 gives the label "Move svc
        // <ref> to 3".
        TaskManager.getInstance(adapter.activity).addTask(
                new ChannelTask("Move svc " + service.getServiceRef() + " to " + (service.count + 1), BaseTask.TaskPriority.NORMAL,
                        service, service.name, adapter.getBouquet(), service.count + 1, !adapter.getBouquet().radio));
    }
}
