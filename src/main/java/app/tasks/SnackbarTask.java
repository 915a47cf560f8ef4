/*
 * Holds what a snackbar needs: the message, the view to anchor on, and the title and action text.
 */
package app.tasks;

import android.view.View;

public class SnackbarTask extends BaseTask {

    public final String message;
    /**
     * BaseTask passes the current page's view here.
     */
    public final View view;
    public String title;
    public String actionText;

    public SnackbarTask(String name, TaskPriority priority, String message, View view, String title, String actionText) {
        super(name, priority);

        this.message = message;
        this.view = view;
        this.title = title;
        this.actionText = actionText;
    }

}
