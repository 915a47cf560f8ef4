/*
 * Dialog button handler whose onClick does nothing, for buttons that need a listener but no action
 * of their own.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.MainActivity;

public class IdleClickListener implements DialogInterface.OnClickListener {
    public IdleClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
    }
}
