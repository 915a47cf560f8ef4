/*
 * Carries a list of tags. After a finished save it queues a TagsUpdateTask at HIGH priority. On
 * failure it shows the tags_save_failed info dialog with an empty detail rather than the task's
 * own detail.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;
import app.model2.NamedValue;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class TagsTask extends BaseTask
{

	public List<NamedValue> tags;

	public TagsTask(String stamping, TaskPriority taskPriority, List<NamedValue> tagList)
	{
		super(stamping, taskPriority);
		this.tags = tagList;
	}

	@Override
	public void execute(Activity activity)
	{
		if (isFinished())
		{
			TaskManager.getInstance(activity).addTask(new TagsUpdateTask("Update tags", TaskPriority.HIGH));
		} else
		{
			EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.tags_save_failed), "",  true);
		}
	}

	public List<NamedValue> getTags()
	{
		return tags;
	}

}
