/*
 * Forwards any click on the view to the owning timer edit fragment, which opens its recording path
 * dialog.
 */
package app.listeners2;

import android.view.View;

public class ViewClickListener implements View.OnClickListener {

    public final TimerEditFragment owner;

    public ViewClickListener(final TimerEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        this.owner.showRecordingPathDialog();
    }
}
