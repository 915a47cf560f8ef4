/*
 * Carries a bouquet group, a name and a path for bouquet editing. When executed, it shows the
 * bouquet-editor-not-available alert with the inherited detail text, but only if the task is not
 * finished. A finished task shows nothing.
 */
package app.tasks;

import android.app.Activity;

import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

public class BouquetEditorAction extends BaseTask
{
	public final ServiceGroup bouquet;
	public final String path;
	public final String name;

	public BouquetEditorAction(final String command, final TaskPriority priority, final ServiceGroup group, final String name, final String path)
	{
		super(command, priority);
		this.bouquet = group;
		this.path = path;
		this.name = name;
	}

	@Override
	public void execute(final Activity activity)
	{
		if (!finished)
		{
			// The title and message come from string resources, and detail is passed along as
			// extra text for the alert.
			showAlert(activity, activity.getString(R.string.bq_editor_na_title), activity.getString(R.string.bq_editor_na_msg), detail);
		}
	}

	public ServiceGroup getBouquet()
	{
		return bouquet;
	}

	public String getPath()
	{
		return path;
	}

	public String getName2()
	{
		return name;
	}
}
