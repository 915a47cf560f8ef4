/*
 * Refreshes the now-playing screen on the UI thread after the active event changes. It first
 * rebuilds the list adapter, which starts a new background load. It then updates the screenshot
 * header based on the new event. If the event has no display name, the header is cleared and
 * hidden. Otherwise, if the preview preference is on, a screenshot task is queued. The loading
 * spinner is hidden at the end in every case.
 */
package nowplaying;

import android.view.View;
import android.widget.ImageView;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.IndexedAction;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

/**
 * Rebuilds the fragment's list and triggers screenshot fetching whenever the
 * active event information changes.
 */
public class ActiveEventUpdater implements Runnable {

    public final NowPlayingFragment f;
    public final PropertyChangeEvent event;

    public ActiveEventUpdater(NowPlayingFragment f, PropertyChangeEvent event) {
        this.f = f;
        this.event = event;
    }

    @Override
    public void run() {
        // A new adapter means a fresh receiver query, so the rows match the event that triggered
        // this update.
        f.setupListAdapter();

        // The event's new value must be a non-null EpgEvent; anything else fails here with a cast
        // or null error.
        EpgEvent currentEvent = (EpgEvent) event.getNewValue();

        // A missing or empty display name means there is no current event, so any old screenshot
        // is dropped instead of being kept on screen.
        if ((currentEvent.getDisplayName() == null) || (currentEvent.getDisplayName().length() == 0)) {
            ImageView imgView = NowPlayingFragment.getRootView(f).findViewById(R.id.imageViewScreenshot);
            imgView.setImageBitmap(null);
            NowPlayingFragment.getRootView(f).findViewById(R.id.imageViewScreenshot).setVisibility(View.GONE);
        } else if (Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_showpreview_nowplaying"), true)) {
            // The task is built from the screen width and two profile preferences, both defaulting
            // to true, that choose whether the capture includes video and OSD.
            TaskManager.getInstance(f.getMainActivity()).addTask(new IndexedAction("Screenshot", BaseTask.TaskPriority.NORMAL, EpgManager.getInstance(f.getMainActivity()).getScreenWidth(), false, Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_video_nowplaying"), true), Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_osd_nowplaying"), true)));
        }

        // This hides the spinner that reloadBouquet made visible, whichever branch ran above.
        NowPlayingFragment.getRootView(f).findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
    }

}
