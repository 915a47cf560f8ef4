/*
 * Base type for the app's queued tasks: a name, a priority, a finished flag and a detail string,
 * plus no-op hooks for subclasses. TaskManager queues tasks elsewhere, execute does the
 * user-facing follow-up, and onFinished does listener notification. The dialog and message helpers
 * give subclasses one way to report results: showAlert builds an alert with a support button, and
 * showMessage routes text to a snackbar task or a toast.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import app.enigma.web.EpgManager;
import app.util.Strings;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.util.UUID;

public abstract class BaseTask {

    /**
     * Levels a task is tagged with at construction; the enum only defines the names.
     */
    public enum TaskPriority {
        REALTIME, HIGH, NORMAL_BEFORE, NORMAL, BACKGROUND, BACKGROUND_MOVE, BACKGROUND_CUSTOM, BACKGROUND_PARALLEL
    }

    public final String name;
    /**
     * Subclasses read this in execute to choose between the failure dialog and the success path.
     */
    public boolean finished = false;

    public final TaskPriority priority;

    /**
     * Starts as "", not null, so showAlert still appends "\nDetails: " when nothing was set; with
     * msg "Failed" the text becomes "Failed\nDetails: ".
     */
    public String detail = "";

    public BaseTask(String name, TaskPriority priority) {
        this.name = name;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Hook with an empty body, overridden by update tasks to notify listeners when their work
     * ends.
     */
    public void onFinished(Context context) {
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Hook with an empty body, overridden by tasks that show dialogs or messages and so need an
     * Activity.
     */
    public void execute(Activity context) {

    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Builds a themed alert whose neutral support button queues a ContactTask carrying the details
     * text.
     */
    public void showAlert(Context context, String title, String msg, final String details) {
        int alertTheme = EpgManager.getInstance(context).getAlertDialogTheme();
        AlertDialog.Builder params = new AlertDialog.Builder(context, alertTheme);
        params.setTitle(title);
        if (details != null)
            params.setMessage(Strings.concat(msg, "\nDetails: ", details));
        else
            params.setMessage(msg);
        params.setPositiveButton(context.getString(R.string.ok), null);
        ContactClickListener c = new ContactClickListener(this, context, details);
        params.setNeutralButton(params.getContext().getText(R.string.menu_support), c);
        // Any exception from create or show is swallowed, so a dialog that cannot be shown does
        // not escape the task.
        try {
            AlertDialog dialog = params.create();
            dialog.show();
        } catch (Exception e) {
            // Do nothing
        }
    }

    public void showMessage(Activity activity, String text) {
        this.showMessageWithDetails(activity, text, null, null, -1);
    }

    public void showMessageWithDuration(Activity activity, String text, int duration) {
        this.showMessageWithDetails(activity, text, null, null, duration);
    }

    /**
     * Uses a snackbar when the activity is MainActivity, it has a current page with a view, and
     * the app is not in TV mode; every other case falls back to a toast.
     */
    public void showMessageWithDetails(final Activity activity, final String text, final String actionText, final String actionMessage, final int duration) {
        if (activity != null && activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;

            final View view = main.getCurrentPage() != null ? main.getCurrentPage().getView() : null;
            if (view != null && !EpgManager.getDefaultInstance().isTvMode()) {
                // The UUID gives each snackbar task a unique name. Apostrophes are removed from
                // the text. actionText fills the SnackbarTask title parameter and actionMessage
                // fills its actionText.
                TaskManager.getInstance(activity).addTask(new SnackbarTask(Strings.newBuilder("Snackbar ").append(UUID.randomUUID().toString()).toString(), TaskPriority.NORMAL, text.replace("'", ""), view, actionText, actionMessage));
                return;
            }
        }

        try {
            // -1 is the default sentinel and becomes LENGTH_LONG; any other value is passed to
            // Toast unchanged.
            Toast.makeText(activity, text, duration == -1 ? Toast.LENGTH_LONG : duration).show();
        } catch (Exception e) {
            // Do nothing
        }
    }

}
