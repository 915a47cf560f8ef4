/*
 * Carries the title, subtitle and bouquet name for a bouquet edit. When execute finds the task
 * unfinished, it shows the bq_editor_na alert with the detail text. A successful run shows
 * nothing.
 */
package app.tasks;

import android.app.Activity;

import de.zenrotec.dreamepg.free.R;

public class BouquetEditorTask extends BaseTask
{

	public final String title;
	public final String subtitle;
	public final String bouquetName;

	public BouquetEditorTask(String stamping, TaskPriority taskPriority, String title, String subtitle, String bouquetName, String ref, boolean enabled)
	{
		super(stamping, taskPriority);
		this.title = title;
		this.subtitle = subtitle;

		this.bouquetName = bouquetName;
	}

	@Override
	public void execute(Activity activity)
	{
        if (!isFinished())
        {
            showAlert(activity, activity.getString(R.string.bq_editor_na_title), activity.getString(R.string.bq_editor_na_msg), detail);
        }
	}

	public String getTitle()
	{
		return title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

    /**
     * Returns true unless the name starts with exactly "Radio: ", with the same case and the
     * trailing space. A null name makes startsWith throw.
     */
    public boolean isNotRadio() {
        return !bouquetName.startsWith("Radio: ");
    }
}
