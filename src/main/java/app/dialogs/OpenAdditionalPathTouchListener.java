/*
 * Opens the dialog for entering an extra recording path when the user lifts a finger on the view.
 */
package app.dialogs;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the "add location" text of RecordingPathDialog: opens RecordingPathDialog2 to enter an
 * additional recording path.
 */
public class OpenAdditionalPathTouchListener implements View.OnTouchListener {
    public final RecordingPathDialog owner;

    public OpenAdditionalPathTouchListener(RecordingPathDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP opens the dialog, so a single tap shows one dialog rather than one per
        // touch event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            RecordingPathDialog2 dialog = new RecordingPathDialog2();
            dialog.activity = owner.getHostActivity();
            try {
                // If show throws, the exception is dropped and nothing opens, but the touch is
                // still consumed.
                dialog.show(owner.getFragmentManager(), "fragment_recordingpath_additional_dialog");
            } catch (Exception e) {
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps Android sending the rest of
        // the gesture, so ACTION_UP arrives here.
        return true;
    }
}
