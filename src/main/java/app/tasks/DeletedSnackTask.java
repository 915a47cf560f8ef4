/*
 * After a finished delete, asks listeners to show a SNACK_MESSAGE made of the bq_snack_deleted
 * text, a space and the name. On failure it shows the bq_editor_na alert with the detail text.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class DeletedSnackTask extends BaseTask
{

	public final String key;
    public final String name;

	public DeletedSnackTask(String stamping, TaskPriority taskPriority, String key, String name, boolean radioList)
	{
		super(stamping, taskPriority);
		this.key = key;
        this.name = name;
	}

	@Override
	public void execute(Activity activity)
	{
		if (isFinished())
		{
			EpgManager.getInstance(activity).notifyListeners("SNACK_MESSAGE", activity.getString(R.string.bq_snack_deleted) + " " + name);

		} else
		{
			showAlert(activity, activity.getString(R.string.bq_editor_na_title), activity.getString(R.string.bq_editor_na_msg), detail);
		}
	}


	public String getKey()
	{
		return key;
	}

    /**
     * Applies the same exact "Radio: " prefix test as BouquetEditorTask, here to name.
     */
    public boolean isNotRadio() {
        return !name.startsWith("Radio: ");
    }
}
