/*
 * Runnable that executes a task against the TaskManager's activity and then calls onFinished with
 * its context. The order matters: execute always runs before onFinished.
 */
package app.tasks;

public class TaskRefreshRunner implements Runnable {
    public final TaskManager executor;
    public final BaseTask task;

    public TaskRefreshRunner(final TaskManager executor, final BaseTask task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        task.execute(executor.activity);
        task.onFinished(executor.context);
    }
}
