/*
 * Relays a dialog's dismissal to whatever listener AutoTimerAdapter.getDismissListener returns for
 * the host, and does nothing when it returns null.
 */
package app.license.ui;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnDismissListener {
    public final AutoTimerAdapter host;

    public DismissListener(AutoTimerAdapter autoTimerAdapter) {host = autoTimerAdapter; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (AutoTimerAdapter.getDismissListener(host) != null) AutoTimerAdapter.getDismissListener(host).onDismiss(dialog);
    }
};
