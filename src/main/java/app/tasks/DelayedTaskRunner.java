/*
 * Runnable that, when run, builds a log-style string naming the task's class and name and then
 * adds the stored task to the given TaskManager.
 */
package app.tasks;

import app.util.Strings;
public class DelayedTaskRunner implements Runnable {
    public final TaskManager executor;
    public final BaseTask task;

    public DelayedTaskRunner(final TaskManager executor, final BaseTask task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        Strings.builder("Delayed task executed ").append(task.getClass().getSimpleName()).append("/").append(task.name).toString();
        executor.addTask(this.task);
    }
}
