/*
 * Forwards the command and priority to BaseTask and adds no state or overrides.
 */
package app.tasks;

public class NoopAction extends BaseTask
{
    public NoopAction(String command, TaskPriority priority)
    {
        super(command, priority);
    }
}
