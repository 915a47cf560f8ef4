package nowplaying;

import android.view.View;
import android.widget.ImageView;

import app.listeners.Preferences;

import de.zenrotec.dreamepg.free.R;

/**
 * Updates the now playing pane after the view settings have changed, ensuring
 * that the preview visibility and backing data match the new configuration.
 */
public class ViewSettingsRefresher implements Runnable {

    public final NowPlayingFragment f;

    public ViewSettingsRefresher(NowPlayingFragment f) {
        this.f = f;
    }

    @Override
    public void run() {
        // Turning the preview off clears it here. Turning it on shows nothing until the next
        // ACTIVE_SCREENSHOT event.
        if (!Preferences.peekInstance().getPrefs().getBoolean(
                Preferences.peekInstance().toProfileKey("check_showpreview_nowplaying"), true)) {
            ImageView imgView = NowPlayingFragment.getRootView(f).findViewById(R.id.imageViewScreenshot);
            imgView.setImageBitmap(null);
            NowPlayingFragment.getRootView(f).findViewById(R.id.imageViewScreenshot)
                    .setVisibility(View.GONE);
        }

        // Reloads in both cases.
        f.reloadBouquet();
    }
}
