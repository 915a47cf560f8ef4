package nowplaying;

/**
 * Refreshes the "now playing" UI when timer data changes.
 */
public class TimerDataRefresher implements Runnable {

    /**
     * Runs on the UI thread, because reloadBouquet changes views directly.
     */
    public final NowPlayingFragment fragment;

    public TimerDataRefresher(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.reloadBouquet();
    }

}
