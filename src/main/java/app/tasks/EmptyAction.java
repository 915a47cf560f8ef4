/*
 * A task that forwards its command and priority to BaseTask and adds no state or overrides.
 */
package app.tasks;

public class EmptyAction extends BaseTask
{
    public EmptyAction(String command, TaskPriority priority)
    {
        super(command, priority);
    }
}
