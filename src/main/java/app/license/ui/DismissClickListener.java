package app.license.ui;

import android.content.DialogInterface;

/**
 * A click listener that will dismiss its dialog on click.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * The adapter argument is ignored; no reference to it is kept.
     */
    public DismissClickListener(AutoTimerAdapter autoTimerAdapter) { }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
