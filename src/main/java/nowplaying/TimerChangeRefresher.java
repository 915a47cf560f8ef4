package nowplaying;

/**
 * Reloads the bouquet data after a timer was removed or its content or state
 * changed.
 */
public class TimerChangeRefresher implements Runnable {

    public final NowPlayingFragment f;

    public TimerChangeRefresher(NowPlayingFragment f) {
        this.f = f;
    }

    @Override
    public void run() {
        // Timer removed, state changed and content changed all trigger the same full reload.
        f.reloadBouquet();
    }

}
