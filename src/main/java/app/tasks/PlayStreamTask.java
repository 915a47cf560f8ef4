/*
 * Reports the result of starting playback of an EpgEvent. On success it shows play_started_local,
 * a space and the event's display name. On failure it passes the play_failed title and the detail
 * text to showInfoDialog.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

public class PlayStreamTask extends BaseTask {

    public final EpgEvent stream;

    public PlayStreamTask(String stamping, TaskPriority taskPriority, EpgEvent epgEvent) {
        super(stamping, taskPriority);
        this.stream = epgEvent;
    }

    @Override
    public void execute(Activity activity) {
        if (isFinished()) {
            showMessage(activity, activity.getString(R.string.play_started_local) + " " + stream.getDisplayName());
        } else {
            EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.play_failed), detail, true);
        }
    }

    public EpgEvent getStream() {
        return stream;
    }
}
