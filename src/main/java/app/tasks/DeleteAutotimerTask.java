/*
 * When the delete finished, removes the autotimer from the local database, notifies
 * AUTOTIMER_REMOVED with a null payload, and shows a confirmation naming the timer. On failure it
 * passes the autotimer_couldnot_deleted title and the detail text to EpgManager.showInfoDialog.
 */
package app.tasks;

import android.app.Activity;

import app.autotimer.AutoTimer;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

public class DeleteAutotimerTask extends BaseTask {

    public final AutoTimer autotimer;

    public DeleteAutotimerTask(String stamping, TaskPriority taskPriority, AutoTimer autotimer) {
        super(stamping, taskPriority);
        this.autotimer = autotimer;
    }

    @Override
    public void execute(Activity activity) {
        if (isFinished()) {
            String message = MessageFormat.format(activity.getString(R.string.autotimer_deleted), autotimer.getDisplayName());

            //Update DB
            EpgManager.getInstance(activity).getDatabase().deleteAutotimer(autotimer);
            // Listeners are told after the database delete, so a list reloaded in response no
            // longer contains the timer.
            EpgManager.getInstance(activity).notifyListeners("AUTOTIMER_REMOVED", null);

            showMessage(activity, message);

        } else {
            EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.autotimer_couldnot_deleted), detail, true);
        }
    }

    public AutoTimer getAutotimer() {
        return autotimer;
    }
}
