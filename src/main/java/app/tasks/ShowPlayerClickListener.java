/*
 * Click handler for a snackbar action. It broadcasts the owner's action text as a listener event
 * name.
 */
package app.tasks;

import android.view.View;

import app.enigma.web.EpgManager;

public class ShowPlayerClickListener implements View.OnClickListener {

    public final SnackbarRunnable owner;

    public ShowPlayerClickListener(SnackbarRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The action text is used as the event name, and the payload is null.
        EpgManager.getInstance(owner.activity).notifyListeners(owner.manager.actionText, null);
    }

}
