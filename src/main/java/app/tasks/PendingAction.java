/*
 * Holds a mutable index, name and path set directly through public fields. Its execute does
 * nothing.
 */
package app.tasks;

import android.app.Activity;

public class PendingAction extends BaseTask
{
    public int index;
    public String name;
	public String path;

	public int getIndex()
    {
        return index;
    }

    public String getPath()
    {
        return path;
    }

	public String getName()
	{
		return name;
	}

	@Override
	public void execute(final Activity activity)
	{
	}

	protected PendingAction()
	{
		// The base task receives null for both command and priority.
		super(null, null);
	}

}
