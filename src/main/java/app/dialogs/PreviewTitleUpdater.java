/*
 * Runs on the UI thread when AutoTimerPreviewDialog posts it, and appends the event's new value in
 * parentheses to the preview title, so a value of 7 gives "<title> (7)". The dialog field must
 * already be set by onCreateDialog.
 */
package app.dialogs;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

/**
 * Shows the number of preview results in the preview dialog title.
 */
public class PreviewTitleUpdater implements Runnable {
    public final AutoTimerPreviewDialog dialog;
    public final PropertyChangeEvent event;

    public PreviewTitleUpdater(AutoTimerPreviewDialog dialog, PropertyChangeEvent event) {
        this.dialog = dialog;
        this.event = event;
    }

    @Override
    public void run() {
        AutoTimerPreviewDialog.getDialog(dialog).setTitle(dialog.getHostActivity().getString(R.string.autotimer_preview_title) + " (" + event.getNewValue() + ")");
    }
}
