/*
 * On click, queues a DescribedAction named "Location Reinit" at NORMAL_BEFORE priority through the
 * host activity's TaskManager; the work itself happens inside that action.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.tasks.BaseTask.TaskPriority;
import app.tasks.DescribedAction;
import app.tasks.TaskManager;

public class LocationsReinitListener implements OnClickListener {
	public final RecordingPathDialog locationsFragment;

	public LocationsReinitListener(RecordingPathDialog locationsFragment) {
		this.locationsFragment = locationsFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the last flag, false here, differs from the "Location Remove Old" action that
		// LocationsRemoveOldListener queues.
		TaskManager.getInstance(locationsFragment.getHostActivity()).addTask(
				new DescribedAction("Location Reinit", TaskPriority.NORMAL_BEFORE, true, null, false));
	}
}
