/*
 * Puts the bouquet spinner back on the stored SignalFragment.bouquetIndex and then enables both
 * spinners.
 */
package app.signal;

public class SelectedBouquetRestorer implements Runnable {
    private final SignalFragment fragment;

    public SelectedBouquetRestorer(SignalFragment sf) {
        fragment = sf;
    }

    @Override
    public void run() {
        // Keeps the selection in range. For example, an index of 5 is only applied when the
        // spinner has at least 6 entries.
        if (fragment.getBouquetSpinner().getCount() > SignalFragment.bouquetIndex) {
            fragment.getBouquetSpinner().setSelection(SignalFragment.bouquetIndex);
        }
        // enable spinners
        fragment.getBouquetSpinner().setEnabled(true);
        fragment.getServiceSpinner().setEnabled(true);
    }
}
