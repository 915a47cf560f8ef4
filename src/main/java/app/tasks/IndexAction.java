/*
 * Keeps a fixed integer index alongside the base task state. It overrides execute with an empty
 * body, so executing it has no visible effect.
 */
package app.tasks;

import android.app.Activity;

public class IndexAction extends BaseTask
{
    public final int index;

    public IndexAction(String command, TaskPriority priority, int index, String name, String indexEntry, boolean done)
    {
        super(command, priority);
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    @Override
    public void execute(final Activity activity)
    {

    }
}
