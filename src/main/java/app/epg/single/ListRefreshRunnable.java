package app.epg.single;

/**
 * Runnable that refreshes the current page of the pager at the current index.
 * Used when an EPG single service is selected.
 */
public class ListRefreshRunnable implements Runnable {
    public final EpgSinglePager pager;

    public ListRefreshRunnable(final EpgSinglePager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        // Does nothing until a page is current. The pager's current index is passed on as the
        // refresh index.
        if (pager.currentPage() != null) {
            pager.currentPage().scrollToPosition(pager.getCurrentItem());
        }
    }
}
