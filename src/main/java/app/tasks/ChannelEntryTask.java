/*
 * Carries one channel entry for a bouquet edit: its ServiceGroup, name, index and enabled flag,
 * exposed through getters. execute shows the bq_editor_na alert with the detail text only when the
 * task did not finish, and shows nothing on success.
 */
package app.tasks;

import android.app.Activity;

import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

public class ChannelEntryTask extends BaseTask
{
	/**
	 * The entry's index is only stored here and returned by getIndex.
	 */
	public final int index;
	public final String name;
	public final ServiceGroup channel;
	public final boolean enabled;

	public ChannelEntryTask(String stamping, TaskPriority taskPriority, ServiceGroup channel, String key, String name, int index, boolean enabled)
	{
		super(stamping, taskPriority);
		this.channel = channel;
		this.index = index;
		this.name = name;
		this.enabled = enabled;
	}

	@Override
	public void execute(Activity activity)
	{
        if (!isFinished())
        {
            showAlert(activity, activity.getString(R.string.bq_editor_na_title), activity.getString(R.string.bq_editor_na_msg), detail);
        }
	}

	public ServiceGroup getChannel()
	{
		return channel;
	}

	public String getName()
	{
		return name;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
