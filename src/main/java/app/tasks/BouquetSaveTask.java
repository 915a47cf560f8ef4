/*
 * Holds the data for saving one bouquet entry: its reference, title, position, type, file name and
 * enabled flag, all exposed through getters. Its execute reacts only to failure, showing the
 * bq_editor_na alert with the detail text; success shows nothing.
 */
package app.tasks;

import android.app.Activity;

import de.zenrotec.dreamepg.free.R;

public class BouquetSaveTask extends BaseTask
{

	public final String ref;
	public final String type;
	public final boolean enabled;
	/**
	 * Unlike ref, type and enabled, the fields title, position and fileName are not final, so
	 * other code can reassign them after construction.
	 */
	public String title;
	public int position;
	public String fileName;

	public BouquetSaveTask(String stamping, TaskPriority taskPriority, String ref, String title, int position, String type, String fileName, boolean enabled)
	{
		super(stamping, taskPriority);
		this.ref = ref;
		this.type = type;
		this.enabled = enabled;
		this.title = title;
		this.position = position;
		this.fileName = fileName;
	}

	@Override
	public void execute(Activity activity)
	{
        if (!isFinished())
        {
            showAlert(activity, activity.getString(R.string.bq_editor_na_title), activity.getString(R.string.bq_editor_na_msg), detail);
        }
	}

	public int getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public String getRef()
	{
		return ref;
	}

	public String getType()
	{
		return type;
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

}
