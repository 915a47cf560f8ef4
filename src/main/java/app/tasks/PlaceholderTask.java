/*
 * A BaseTask that only passes its name and priority to the superclass, with no overrides.
 */
package app.tasks;

public class PlaceholderTask extends BaseTask {
    public PlaceholderTask(String stamping, TaskPriority priority) {
        super(stamping, priority);
    }
}
