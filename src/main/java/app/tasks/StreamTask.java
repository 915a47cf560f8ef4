/*
 * Finishes a stream start: on failure it shows the client's last response, and in every case it
 * tells listeners streaming ended. It then may toast what is now playing. The now-playing event is
 * fixed at construction, either passed in or looked up in the EPG database for the service.
 * execute decides on the toast from user preferences and app mode.
 */
package app.tasks;

import android.app.Activity;
import android.widget.Toast;

import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Service2;
import de.zenrotec.dreamepg.free.R;

public class StreamTask extends BaseTask {

    public EpgEvent nowPlaying;
    public final Service2 stream;
    public boolean started = false;
    public boolean showToast = false;

    public StreamTask(String name, TaskPriority priority, Service2 stream, boolean started, boolean showToast) {
        // Passes a null event and context, so the lookup below runs with "" as the fallback text.
        this(name, priority, stream, started, showToast, null, null);
    }

    public StreamTask(String name, TaskPriority priority, Service2 stream, boolean started, boolean showToast, EpgEvent nowPlaying, Activity context) {
        super(name, priority);
        this.stream = stream;
        this.started = started;
        this.showToast = showToast;

        // A passed-in event wins; with neither event nor stream, nowPlaying stays null and no
        // toast can appear.
        if (nowPlaying != null)
            this.nowPlaying = nowPlaying;
        else if (stream != null) {
            this.nowPlaying = EpgManager.getInstance(context).database.getNowPlayingEvent(stream.getServiceRef(), stream.serviceName, context != null ? context.getString(R.string.no_details) : "");
        }
    }

    @Override
    public void execute(Activity activity) {
        if (!finished)
            EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.stream_failed), Enigma2Client.getInstance().lastResponse, true);
        EpgManager.getInstance(activity).notifyListeners("CONTROL_STREAM_FINISHED", this.stream);

        boolean androidTvPlayer = false;

        Preferences prefs = Preferences.getInstance(activity);
        // The player choice is stored under a profile-specific key, so each profile can use a
        // different streaming app.
        String currentPlayer = prefs.getPrefs().getString(prefs.toProfileKey("streaming_app"), "");
        // Either of the two listed package names counts as the app's own TV player, which
        // suppresses the toast.
        if ("de.zenrotec.dreamepg.player".equals(currentPlayer) || "de.zenrotec.dreamepg.player.amazon".equals(currentPlayer)) {
            androidTvPlayer = true;
        }


        // Every condition must hold for the toast: showToast is true, an unwatched event has a
        // display name other than "*****", now-playing is not hidden, the player is not the TV
        // player, and the app is not in TV mode.
        if (showToast && nowPlaying != null && !nowPlaying.watched && nowPlaying.getDisplayName() != null && !nowPlaying.getDisplayName().equals("*****") && !EpgManager.getInstance(activity).isNowPlayingHidden() && !androidTvPlayer && !EpgManager.getInstance(activity).isTvMode()) {
            Toast toast = Toast.makeText(activity, activity.getString(R.string.now_playing_string) + ": " + nowPlaying.getDisplayName(), Toast.LENGTH_LONG);
            try {
                toast.show();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    public EpgEvent getNowPlaying() {
        return nowPlaying;
    }

    public Service2 getStream() {
        return stream;
    }

    public boolean isStarted() {
        return started;
    }

}
