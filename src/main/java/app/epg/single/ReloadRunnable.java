package app.epg.single;

/**
 * Runnable that asks the EPG single pager to reload.
 * Used when filter settings change.
 */
public class ReloadRunnable implements Runnable {
    public final EpgSinglePager pager;

    public ReloadRunnable(final EpgSinglePager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        // true is passed to the pager's reload. This is posted to the UI thread from
        // propertyChange.
        pager.refreshPages(true);
    }
}
