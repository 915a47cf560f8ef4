/*
 * Carries what is needed to hand a stream to an Android TV player, and reports the outcome once
 * the task has run. execute shows a failure dialog when the task never reached finished. When a
 * stream is set, it also broadcasts CONTROL_STREAM_ANDROIDTV_FINISHED and may announce what is now
 * playing.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.Service2;
import de.zenrotec.dreamepg.free.R;

public class AndroidTvStreamTask extends BaseTask {

    public final String channelName;
    public final Service2 stream;
    public final EpgEvent serviceInfo;
    public final String url;
    /**
     * Only affects whether the now-playing message appears after execution.
     */
    public boolean showDetails = false;

    public AndroidTvStreamTask(String name, TaskPriority priority, Service2 stream, boolean showDetails, String channelName, String url, EpgEvent serviceInfo) {
        super(name, priority);
        this.stream = stream;
        this.showDetails = showDetails;
        this.channelName = channelName;
        this.url = url;
        this.serviceInfo = serviceInfo;
    }

    @Override
    public void execute(Activity activity) {
        // finished is set from outside through setFinished, so still false here means the hand-off
        // did not complete.
        if (!finished)
            EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.stream_androidtv_failed_title), activity.getString(R.string.stream_androidtv_failed_msg), true);

        // Runs whether or not the hand-off succeeded, so listeners always get the finish notice
        // along with the stream.
        if (stream != null) {
            EpgManager.getInstance(activity).notifyListeners("CONTROL_STREAM_ANDROIDTV_FINISHED", stream);
            // Looks up the current programme by the service reference and name, with the
            // no_details string as the fallback text.
            EpgEvent nowPlaying = EpgManager.getInstance(activity).database.getNowPlayingEvent(stream.getServiceRef(), stream.serviceName, activity.getString(R.string.no_details));
            // An event already marked watched is not announced again, and showMessage chooses
            // between a snackbar and a toast.
            if (showDetails && nowPlaying != null && !nowPlaying.watched)
                showMessage(activity, activity.getString(R.string.now_playing_androidtv) + ": " + nowPlaying.getDisplayName());
        }
    }

    public String getChannelName() {
        return channelName;
    }

    public String getUrl() {
        return url;
    }

    public EpgEvent getServiceInfo() {
        return serviceInfo;
    }

    public Service2 getStream() {
        return stream;
    }

}
