/*
 * Sets both the bouquet and the service spinners enabled again, with exactly the same effect as
 * EnableControlsRunnable.
 */
package app.signal;

public class ReenableControlsRunnable implements Runnable {

    final private SignalFragment fragment;

    public ReenableControlsRunnable(SignalFragment sf) {
        fragment = sf;
    }

    @Override
    public void run() {
        // enable bouquet spinner
        fragment.getBouquetSpinner().setEnabled(true);
        fragment.getServiceSpinner().setEnabled(true);
    }
}
