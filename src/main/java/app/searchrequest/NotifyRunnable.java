/*
 * A Runnable that, when the pager has a current page, asks that page to scroll to the index of the
 * pager's current tab.
 */
package app.searchrequest;

public class NotifyRunnable implements Runnable {
    public final SearchPager pager;

    public NotifyRunnable(SearchPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        if(pager.currentPage() != null) {
            pager.currentPage().scrollToPosition(pager.getCurrentItem());
        }
    }
}
