/*
 * On a finished run, asks listeners for a SNACK_MESSAGE made of the bq_snack_created text, a space
 * and the label. On failure it shows the bq_editor_na alert with the detail text. It works like
 * DeletedSnackTask, but with the created text.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class SnackMessageTask extends BaseTask {

    public final String label;
    public final boolean enabled;

    public SnackMessageTask(String stamping, TaskPriority priority, String label, boolean enabled) {
        super(stamping, priority);
        this.label = label;
        this.enabled = enabled;
    }

    @Override
    public void execute(Activity activity) {
        if (!isFinished()) {
            showAlert(activity, activity.getString(R.string.bq_editor_na_title), activity.getString(R.string.bq_editor_na_msg), detail);
        } else {

            EpgManager.getInstance(activity).notifyListeners("SNACK_MESSAGE", activity.getString(R.string.bq_snack_created) + " " + label);

        }
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
