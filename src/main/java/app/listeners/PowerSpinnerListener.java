/*
 * Turns a choice in the power spinner into a power command, with the meaning of each row depending
 * on the box's current power state held by the spinner's adapter. Row 0 is a header and triggers
 * nothing. Every selection ends by resetting the spinner to row 0, so the same row can be picked
 * again. Direct commands are queued as high-priority tasks on the task manager, and the rest go
 * through the activity's confirmation or wake-on-LAN dialogs.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.adapter.PowerStateSpinnerAdapter;
import app.tasks.BaseTask;
import app.tasks.PowerCommandTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;

public class PowerSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final Spinner spinner;

    public PowerSpinnerListener(MainActivity activity, Spinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With powerState 0 or 1, row 1 queues a PowerCommandTask that carries that same state
        // value, and rows 2 to 5 ask for confirmation with codes 3, 4, 2 and 5. For example, in
        // state 1 choosing row 3 calls confirmPowerAction with the row's label and 4.
        if (position > 0 && ((PowerStateSpinnerAdapter) this.spinner.getAdapter()).powerState == 0) {
            if (position == 1) {
                TaskManager.getInstance(this.activity).addTask(new PowerCommandTask("Change power", BaseTask.TaskPriority.HIGH, 0));
            } else if (position == 2) {
                // The selected item's text is passed as the label shown in the confirmation.
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 3);
            } else if (position == 3) {
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 4);
            } else if (position == 4) {
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 2);
            } else if (position == 5) {
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 5);
            }
        } else if (position > 0 && ((PowerStateSpinnerAdapter) this.spinner.getAdapter()).powerState == 1) {
            if (position == 1) {
                TaskManager.getInstance(this.activity).addTask(new PowerCommandTask("Change power", BaseTask.TaskPriority.HIGH, 1));
            } else if (position == 2) {
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 3);
            } else if (position == 3) {
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 4);
            } else if (position == 4) {
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 2);
            } else if (position == 5) {
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 5);
            }
        } else if (position > 0 && (((PowerStateSpinnerAdapter) this.spinner.getAdapter()).powerState == -1
                || ((PowerStateSpinnerAdapter) this.spinner.getAdapter()).powerState == 2)) {
            // With powerState -1 or 2, only two rows act: row 1 opens the wake-on-LAN dialog and
            // row 2 asks for confirmation with code 5. Any other state or row does nothing beyond
            // the reset below.
            if (position == 1) {
                this.activity.showWakeOnLanDialog();
            } else if (position == 2) {
                this.activity.confirmPowerAction(this.spinner.getSelectedItem().toString(), 5);
            }
        }
        // Reset the spinner to its header entry
        this.spinner.setSelection(0);
    }

    /**
     * Nothing needs doing here, since the spinner is put back to its header after every selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
