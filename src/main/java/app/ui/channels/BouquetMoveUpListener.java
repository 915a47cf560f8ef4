/*
 * Queues a background ChannelEntryTask that moves a bouquet one place up, from counter to counter
 * - 1, using the owning BouquetCursorAdapter2's activity to reach the TaskManager.
 */
package app.ui.channels;

import android.view.View;

import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.ChannelEntryTask;
import app.tasks.TaskManager;

public class BouquetMoveUpListener implements View.OnClickListener {
    public final ServiceGroup bouquet;
    public final BouquetCursorAdapter2 bouquetList;

    public BouquetMoveUpListener(BouquetCursorAdapter2 bouquetList, ServiceGroup bouquet) {
        this.bouquetList = bouquetList;
        this.bouquet = bouquet;
    }

    @Override
    public void onClick(View v) {
        // The last argument negates the bouquet's radio flag; for counter 3 the task label reads
        // "Move bq <ref> to 2".
        TaskManager.getInstance(bouquetList.activity).addTask(
                new ChannelEntryTask("Move bq " + bouquet.getServiceRef() + " to " + (bouquet.counter - 1), BaseTask.TaskPriority.NORMAL,
                        bouquet, bouquet.name3, bouquet.getServiceRef(), bouquet.counter - 1, !bouquet.radio));
    }
}
