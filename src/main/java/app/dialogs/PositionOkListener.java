/*
 * Turns the number typed into PositionDialog into a zero-based target index and queues a move
 * task. In bouquet mode it queues a ChannelEntryTask that moves the bouquet; otherwise it queues a
 * ChannelTask that moves the dialog's service within the bouquet. Empty or non-numeric input
 * queues nothing.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util.Strings;
import app.tasks.BaseTask;
import app.tasks.ChannelEntryTask;
import app.tasks.ChannelTask;
import app.tasks.TaskManager;

public class PositionOkListener implements DialogInterface.OnClickListener {
    public final PositionDialog owner;
    public final EditText input;

    public PositionOkListener(PositionDialog owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String newPos = input.getText().toString();

        if (newPos != null && newPos.length() > 0) {
            Integer newPosInt;
            try {
                // The input is one-based, so 5 becomes index 4; the text is read again from the
                // EditText rather than reusing newPos.
                newPosInt = Integer.valueOf(input.getText().toString()) - 1;
            } catch (NumberFormatException e) {
                return;
            }

            // Radio bouquets are shifted past offset and kept at or above it, while other bouquets
            // are kept below it. With offset 10, radio input 3 gives 2 + 10 = 12 and radio input 0
            // gives 9, clamped to 10. Non-radio input 15 gives 14, clamped to 9.
            if (PositionDialog.getBouquetMode(owner)) {
                if (PositionDialog.getBouquet(owner).radio) {
                    newPosInt = newPosInt + PositionDialog.getOffset(owner);
                }

                if (PositionDialog.getBouquet(owner).radio && newPosInt < PositionDialog.getOffset(owner)) {
                    newPosInt = PositionDialog.getOffset(owner);
                } else if (!PositionDialog.getBouquet(owner).radio && newPosInt >= PositionDialog.getOffset(owner)) {
                    newPosInt = PositionDialog.getOffset(owner) - 1;
                }

                TaskManager.getInstance(owner.getHostActivity()).addTask(new ChannelEntryTask(Strings.newBuilder("Move bq ").append(PositionDialog.getBouquet(owner).getServiceRef()).append(" to ").append(newPosInt).toString(), BaseTask.TaskPriority.NORMAL, PositionDialog.getBouquet(owner), PositionDialog.getBouquet(owner).name3, PositionDialog.getBouquet(owner).getServiceRef(), newPosInt, !PositionDialog.getBouquet(owner).radio));
            } else {
                // As in the bouquet branch, the last argument is the inverse of the bouquet's
                // radio flag; the service, its event URL and the bouquet must all be set.
                TaskManager.getInstance(owner.getHostActivity()).addTask(new ChannelTask(Strings.newBuilder("Move svc ").append(PositionDialog.getService(owner).getServiceRef()).append(" to ").append(newPosInt).toString(), BaseTask.TaskPriority.NORMAL, PositionDialog.getService(owner), PositionDialog.getService(owner).getEventUrl(), PositionDialog.getBouquet(owner), newPosInt, !PositionDialog.getBouquet(owner).radio));
            }
        }
    }
}
