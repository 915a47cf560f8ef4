/*
 * Opens the owner's delete dialog when the finger is lifted.
 */
package app.dialogs;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the "remove locations" text of RecordingPathDialog: shows its delete dialog.
 */
public class SettingsTouchListener implements View.OnTouchListener {
    public final RecordingPathDialog owner;

    public SettingsTouchListener(RecordingPathDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            owner.showDeleteAllDialog();
        // Every event is consumed so that ACTION_UP is delivered at all. Only ACTION_UP acts, so a
        // tap opens the dialog once.
        return true;
    }
}
