/*
 * Handles the OK button of AddBouquetDialog2 by reading the typed text and queueing a
 * high-priority bouquet editor action with the dialog's bouquet, its markerName and that text.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import app.tasks.BaseTask;
import app.tasks.BouquetEditorAction;
import app.tasks.TaskManager;

public class AddMarkerListener implements DialogInterface.OnClickListener {

    public final EditText input;
    public final AddBouquetDialog2 manager;

    public AddMarkerListener(AddBouquetDialog2 manager, EditText input) {
        this.manager = manager;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString();
        // An empty field queues no task, so OK with nothing typed just closes the dialog.
        if (value != null && value.length() > 0) {

            TaskManager.getInstance(manager.getHostActivity()).addTask(new BouquetEditorAction("Add marker", BaseTask.TaskPriority.HIGH, AddBouquetDialog2.getBouquet(manager), AddBouquetDialog2.getMarkerName(manager), value));
        }
    }
}
