/*
 * A BaseTask with just a name and a priority and no further members.
 */
package app.tasks;

public class PlainTask extends BaseTask {
    public PlainTask(String stamping, TaskPriority priority) {
        super(stamping, priority);
    }
}
