/*
 * A Runnable that calls refreshPages(true) on its pager when it runs.
 */
package app.searchrequest;

public class RefreshRunnable implements Runnable {
    public final SearchPager pager;

    public RefreshRunnable(SearchPager pager) {
        this.pager = pager;
    }
    @Override
    public void run() {
        pager.refreshPages(true);
    }
}
