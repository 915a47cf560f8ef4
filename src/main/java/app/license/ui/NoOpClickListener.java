package app.license.ui;

import android.content.DialogInterface;

/**
 * A click listener that does nothing.
 */
public class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * Use where a listener is required but the click needs no action of its own.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
