/*
 * Registers with EpgManager for property events on construction and maps progress events onto this
 * ProgressDialog: each *_START event sets the maximum and each *_COUNT event sets the progress.
 * Message changes are posted as runnables on the activity's UI thread, one each for picon start,
 * cover start, picon count and movie count.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.enigma.web.EpgManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Progress dialog that follows the picon, cover and movie update progress events.
 */
public class UpdateProgressDialog extends ProgressDialog implements PropertyChangeListener {
    /**
     * Set only when the context is an Activity; when it is null, the numbers still update but no
     * message runnable is posted.
     */
    public Activity activity;

    public UpdateProgressDialog(Context context, int progressDialogType) {
        super(context, progressDialogType);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        EpgManager.getInstance(context).addListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("PROGRESS_PICON_START".equals(event.getPropertyName())) {
            // The event's new value must be an Integer, or the cast throws ClassCastException.
            this.setMax((Integer) event.getNewValue());

            if (activity != null) {
                activity.runOnUiThread(new ProgressUpdateRunnable(this));
            }
        } else if ("PROGRESS_COVER_START".equals(event.getPropertyName())) {
            this.setMax((Integer) event.getNewValue());
            if (activity != null) {
                activity.runOnUiThread(new CoverProgressRunnable(this));
            }
        } else if ("PROGRESS_PICON_COUNT".equals(event.getPropertyName())) {
            this.setProgress((Integer) event.getNewValue());

            if (activity != null) {
                activity.runOnUiThread(new PiconProgressRunnable(this));
            }
        } else if ("PROGRESS_COVER_COUNT".equals(event.getPropertyName())) {
            // Cover counts and movie starts change only the numbers and leave the message as it
            // was.
            this.setProgress((Integer) event.getNewValue());
        } else if ("PROGRESS_MOVIE_START".equals(event.getPropertyName())) {
            this.setMax((Integer) event.getNewValue());
        } else if ("PROGRESS_MOVIE_COUNT".equals(event.getPropertyName())) {
            this.setProgress((Integer) event.getNewValue());

            if (activity != null) {
                activity.runOnUiThread(new LocationProgressRunnable(this));
            }
        }
    }
}
