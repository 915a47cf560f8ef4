/*
 * On click, broadcasts LOCATIONS_DATA_SEARCH_STARTED to EpgManager listeners and then queues a
 * "Location Remove Old" DescribedAction at NORMAL_BEFORE priority.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.enigma.web.EpgManager;
import app.tasks.BaseTask.TaskPriority;
import app.tasks.DescribedAction;
import app.tasks.TaskManager;

public class LocationsRemoveOldListener implements OnClickListener {
	public final RecordingPathDialog locationsFragment;

	public LocationsRemoveOldListener(RecordingPathDialog locationsFragment) {
		this.locationsFragment = locationsFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The event is sent before the task is queued, so listeners hear of the search before the
		// action is handed to the TaskManager.
		EpgManager.getInstance(locationsFragment.getHostActivity()).notifyListeners("LOCATIONS_DATA_SEARCH_STARTED", null);
		// The arguments match the reinit action except the last flag, which is true here.
		TaskManager.getInstance(locationsFragment.getHostActivity())
				.addTask(new DescribedAction("Location Remove Old", TaskPriority.NORMAL_BEFORE, true, null, true));
	}
}
