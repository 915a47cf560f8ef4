/*
 * OK-button handler for the add-bouquet dialog that turns the typed name and the TV/radio choice
 * into a queued background task.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import app.tasks.BaseTask;
import app.tasks.SnackMessageTask;
import app.tasks.TaskManager;

public class AddBouquetClickListener implements DialogInterface.OnClickListener {
    public final EditText newTxt;
    public final RadioButton tv1;
    public final AddBouquetDialog dialog;

    public AddBouquetClickListener(AddBouquetDialog addBouquetDialog, EditText txt, RadioButton radioButton) {
        this.dialog = addBouquetDialog;
        this.newTxt = txt;
        this.tv1 = radioButton;
    }

    @Override
    public void onClick(DialogInterface arg0,
                        int arg1) {
        // The views are read at click time, not at construction, so they reflect what the user
        // last entered.
        String txt = newTxt.getText().toString();
        // The name goes out exactly as typed, including an empty string; the boolean is true when
        // the TV option is checked.
        TaskManager.getInstance(dialog.getHostActivity()).addTask(new SnackMessageTask("Add bouquet", BaseTask.TaskPriority.HIGH, txt, tv1.isChecked()));
    }
}
