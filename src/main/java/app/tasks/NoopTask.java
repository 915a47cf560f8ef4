/*
 * A BaseTask built from only a name and a priority, adding no behaviour of its own.
 */
package app.tasks;

public class NoopTask extends BaseTask {

    public NoopTask(String name, TaskPriority priority) {
        super(name, priority);
    }

}
