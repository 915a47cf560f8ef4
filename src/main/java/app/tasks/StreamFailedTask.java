/*
 * Reports a failed stream start and tells listeners streaming control has ended. It keeps the
 * movie path, transcoding flag, title and event so the attempt can be identified. execute shows
 * the client's last response as the error text when the task did not finish.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.model2.EpgEvent;
import de.zenrotec.dreamepg.free.R;

public class StreamFailedTask extends BaseTask {

    public final String moviePath;
    public boolean transcoding;
    public String title;
    public final EpgEvent serviceInfo;

    public StreamFailedTask(String name, TaskPriority priority, String moviePath, boolean transcoding, String title, EpgEvent serviceInfo) {
        super(name, priority);

        this.moviePath = moviePath;
        this.transcoding = transcoding;
        this.title = title;
        this.serviceInfo = serviceInfo;
    }

    @Override
    public void execute(Activity activity) {
        // Enigma2Client.lastResponse is read at execute time, so it reflects the latest request,
        // not necessarily this one.
        if (!finished)
            EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.stream_failed), Enigma2Client.getInstance().lastResponse, true);
        // Always sent, with a null payload, unlike StreamTask, which passes its service.
        EpgManager.getInstance(activity).notifyListeners("CONTROL_STREAM_FINISHED", null);
    }

    public EpgEvent getServiceInfo() {
        return serviceInfo;
    }

    public String getMoviePath() {
        return moviePath;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTranscoding() {
        return transcoding;
    }

}
