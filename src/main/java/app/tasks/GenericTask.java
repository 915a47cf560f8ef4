/*
 * Task with no behaviour of its own, carrying only a name and priority.
 */
package app.tasks;

public class GenericTask extends BaseTask {

    public GenericTask(String name, TaskPriority priority) {
        super(name, priority);
    }

}
