/*
 * Reloads a StreamFragment's picon grid when run; StreamFragment posts it to the UI thread on
 * BOUQUET_DATA_CHANGED.
 */
package app.stream;

public class BouquetDataChangedRunnable implements Runnable {
    private final StreamFragment fragment;

    public BouquetDataChangedRunnable(StreamFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.loadPicons();
    }
}
