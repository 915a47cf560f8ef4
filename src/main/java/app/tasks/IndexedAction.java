/*
 * Stores a mutable position as index, together with enabled and visible flags. All three can be
 * reassigned after construction through the public fields.
 */
package app.tasks;

public class IndexedAction extends BaseTask
{
    public int index;

    public IndexedAction(String command, TaskPriority priority, int position, boolean flagged, boolean enabled, boolean visible)
    {
        super(command, priority);
        // The position argument becomes the index that getIndex returns.
        this.index = position;
        this.enabled = enabled;
        this.visible = visible;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * These fields are declared after the constructor, but Java still assigns them from it. Their
     * defaults are false until the constructor body runs.
     */
    public boolean visible;
    public boolean enabled;

    public boolean isVisible()
    {
        return visible;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
