/*
 * A task whose onFinished(Context) hook is overridden to do nothing when the task completes.
 */
package app.tasks;

import android.content.Context;

public class EmptyContextTask extends BaseTask {
    public EmptyContextTask(String name, TaskPriority priority){
        super(name, priority);
    }

    @Override
    public void onFinished(Context context) {
        // NoOp
    }
}
