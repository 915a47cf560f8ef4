/*
 * Handles OK in the rename dialog by turning the entered text into a queued BouquetSaveTask.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import app.tasks.BaseTask;
import app.tasks.BouquetSaveTask;
import app.tasks.TaskManager;

public
class RenameClickListener2 implements DialogInterface.OnClickListener {

	public final RenameBouquetDialog fragment;
	public final EditText            editText;


	public RenameClickListener2(
		final RenameBouquetDialog fragment,
		final EditText editText)
	{
		this.fragment = fragment;
		this.editText = editText;
	}


	@Override
	public
	void onClick(
		DialogInterface dialogInterface,
		int i)
	{
		String value = this.editText.getText()
									.toString();
		// Empty text queues nothing, but the dialog still closes through AlertDialog's default
		// dismiss.
		if ((value != null) && (value.length() > 0)) {
			// Queues a HIGH priority task named "Rename" with the new name, followed by the
			// dialog's sourceId, type, path, url and editable, in that order.
			TaskManager.getInstance(this.fragment.getHostActivity())
					   .addTask(new BouquetSaveTask("Rename",
													BaseTask.TaskPriority.HIGH,
													value,
													RenameBouquetDialog.getSourceId(this.fragment),
													RenameBouquetDialog.getType(this.fragment),
													RenameBouquetDialog.getPath(this.fragment),
													RenameBouquetDialog.getUrl(this.fragment),
													RenameBouquetDialog.isEditable(this.fragment)));
		}

	}

}
