/*
 * Forwards the command and priority to BaseTask and adds no state or overrides.
 */
package app.tasks;

public class FlaggedAction extends BaseTask
{
    public FlaggedAction(String command, TaskPriority priority, boolean flagged)
    {
        super(command, priority);
    }
}
