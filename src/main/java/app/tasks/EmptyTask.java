/*
 * Task with no behaviour of its own, carrying only a name and priority.
 */
package app.tasks;

public class EmptyTask extends BaseTask {

    public EmptyTask(String name, TaskPriority priority) {
        super(name, priority);
    }

}
