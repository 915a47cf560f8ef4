/*
 * Wraps the pager adapter's view refresh, with both flags true, so it can be posted as a Runnable.
 */
package app.movies.adapter;

public class ReloadDataRunnable implements Runnable {
    private final MoviePagerAdapter adapter;

    public ReloadDataRunnable(MoviePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.refreshView(true, true);
    }
}
