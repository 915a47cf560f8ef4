/*
 * Snackbar callback that releases the task manager's shared busy flag and logs once the snackbar
 * is dismissed.
 */
package app.tasks;

import android.support.design.widget.Snackbar;

import app.enigma.web.EpgManager;

public class SnackbarCallback extends Snackbar.Callback {

    /**
     * The runnable argument is accepted but not stored.
     */
    public SnackbarCallback(final SnackbarRunnable snackbarRunnable) {
    }

    @Override
    public void onDismissed(final Snackbar snackbar, final int event) {
        // Runs for every dismissal event, whether by timeout, swipe or action.
        TaskManager.busy = false;
        EpgManager.log("Taskmanager: Dismissing snackbar", false, false, false);
    }

    @Override
    public void onShown(final Snackbar snackbar) {}
}
