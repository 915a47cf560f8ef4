/*
 * Forwards the command and priority to BaseTask and adds no state or overrides.
 */
package app.tasks;

public class SimpleAction extends BaseTask
{
    public SimpleAction(String command, TaskPriority priority)
    {
        super(command, priority);
    }
}
