package nowplaying;

/**
 * Reloads the now playing fragment once a power-related task has finished.
 */
public class PowerTaskRefresher implements Runnable {

    public final NowPlayingFragment f;

    public PowerTaskRefresher(NowPlayingFragment f) {
        this.f = f;
    }

    @Override
    public void run() {
        // Reloads all now playing data.
        f.reloadBouquet();
    }

}
