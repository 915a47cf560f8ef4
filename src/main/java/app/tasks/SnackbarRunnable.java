/*
 * Builds and shows a five-second snackbar for a snackbar task's message and optional action title.
 * Every path that does not end in a shown snackbar clears TaskManager.busy itself; a shown
 * snackbar instead gets a SnackbarCallback that clears the flag on dismissal.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;

import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.free.R;

public final class SnackbarRunnable implements Runnable {

    public final SnackbarTask manager;
    public final Activity activity;

    public SnackbarRunnable(final SnackbarTask task, final Activity activity) {
        this.manager = task;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Without the main layout view there is nothing to anchor the snackbar to, so the else
            // branch frees the busy flag at once.
            if (!(this.manager.view.findViewById(R.id.mainLayoutView) == null)) {
                EpgManager.log("Taskmanager: Showing snackbar", false, false, false);
                Snackbar s = Snackbar.make(this.manager.view.findViewById(R.id.mainLayoutView), this.manager.message, Snackbar.LENGTH_LONG);

                // Replaces the LENGTH_LONG setting with 5000 ms.
                s.setDuration(5000);
                s.setActionTextColor(Color.YELLOW);
                s.getView().setBackgroundColor(EpgManager.getInstance((Context) this.activity).getThemeAttrColor(R.attr.colorPrimaryDarkCustom));

                // The action button appears only when the task has a title.
                if (this.manager.title != null)
                    s.setAction(this.manager.title, new ShowPlayerClickListener(this));

                s.setCallback(new SnackbarCallback(this));

                s.show();
            } else {
                TaskManager.busy = false;
            }
        } catch (Exception e) {
            // Any failure while building or showing also frees the flag.
            TaskManager.busy = false;
        }
    }
}
