/*
 * Forwards the command and priority to BaseTask and adds no state or overrides.
 */
package app.tasks;

public class PlaceholderAction extends BaseTask
{
    public PlaceholderAction(String command, TaskPriority priority)
    {
        super(command, priority);
    }
}
