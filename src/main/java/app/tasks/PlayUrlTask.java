/*
 * Holds a URL and a title for playback. When the task finished, it shows play_started, then a
 * colon and a space, then the title. A failed run shows nothing.
 */
package app.tasks;

import android.app.Activity;

import de.zenrotec.dreamepg.free.R;

public class PlayUrlTask extends BaseTask {

    public final String url;
    public final String title;

    public PlayUrlTask(String stamping, TaskPriority taskPriority, String url, String title) {
        super(stamping, taskPriority);
        this.url = url;
        this.title = title;
    }

    @Override
    public void execute(Activity activity) {
        if (isFinished()) {
            showMessage(activity, activity.getString(R.string.play_started) + ": " + title);
        }

    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
