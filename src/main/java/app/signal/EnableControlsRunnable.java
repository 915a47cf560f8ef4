/*
 * Turns both the bouquet and the service spinners on, reversing the disabling the zap listeners
 * apply before a zap.
 */
package app.signal;

/**
 * Enable bouquet/services spinner
 */
public class EnableControlsRunnable implements Runnable {

    private final SignalFragment fragment;

    public EnableControlsRunnable(SignalFragment sf) {
        fragment = sf;
    }

    @Override
    public void run() {
        fragment.getBouquetSpinner().setEnabled(true);
        fragment.getServiceSpinner().setEnabled(true);
    }
}
