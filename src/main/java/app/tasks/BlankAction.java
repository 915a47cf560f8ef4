/*
 * A task that adds nothing to BaseTask; its constructor only forwards the command and priority.
 */
package app.tasks;

public class BlankAction extends BaseTask
{
    public BlankAction(String command, TaskPriority priority)
    {
        super(command, priority);
    }
}
