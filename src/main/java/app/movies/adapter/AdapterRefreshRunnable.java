/*
 * Calls the pager adapter's refresh hook, then notifies it that its data changed, in that order.
 */
package app.movies.adapter;

public class AdapterRefreshRunnable implements Runnable {
    private final MoviePagerAdapter adapter;

    public AdapterRefreshRunnable(MoviePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.onRefresh();
        adapter.notifyDataSetChanged();
    }
}
