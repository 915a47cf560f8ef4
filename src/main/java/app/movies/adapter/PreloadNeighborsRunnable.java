/*
 * Announces that a refresh finished, then scrolls the current page, and each neighbour page that
 * exists, to the position equal to that page's own index.
 */
package app.movies.adapter;

import app.enigma.web.EpgManager;
import app.epg.single.EpgSingleFragment;

public class PreloadNeighborsRunnable implements Runnable {
    private final MoviePagerAdapter adapter;

    public PreloadNeighborsRunnable(MoviePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        EpgManager.getInstance(adapter.activity).notifyListeners("REFRESH_FINISHED", (Object) EpgSingleFragment.class.toString());
        if (adapter.currentPage() != null) {
            // Neighbours are checked against 0, pageCount and null, because a page may be missing
            // or lie past either end.
            if (adapter.getCurrentItem() - 1 >= 0 && adapter.pageAt(adapter.getCurrentItem() - 1) != null) {
                adapter.pageAt(adapter.getCurrentItem() - 1).scrollToPosition(adapter.getCurrentItem() - 1);
            }
            adapter.currentPage().scrollToPosition(adapter.getCurrentItem());
            if (adapter.getCurrentItem() + 1 < adapter.pageCount && adapter.pageAt(adapter.getCurrentItem() + 1) != null) {
                adapter.pageAt(adapter.getCurrentItem() + 1).scrollToPosition(adapter.getCurrentItem() + 1);
            }
        }
    }
}
