/*
 * Click handler for one remote-control key, bound to that key's button and the SearchHit it sends.
 * A click gives the button the theme's active background unless it is one of the four colour keys.
 * It then queues a high-priority RemoteButtonTask for the service, followed by a normal-priority
 * NoopAction labelled "Active service info".
 */
package app.remote;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import app.enigma.web.EpgManager;
import app.model2.SearchHit;
import app.tasks.BaseTask;
import app.tasks.NoopAction;
import app.tasks.RemoteButtonTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

public class RemoteKeyClickListener implements View.OnClickListener {
	public final ImageButton button;
	public final Activity act;
	public final SearchHit service;

	public RemoteKeyClickListener(RemoteControlAdapter remoteButtonAdapter,
			ImageButton button, Activity act, SearchHit service) {

		this.button = button;
		this.act = act;
		this.service = service;
	}

	@Override
	public void onClick(View clickedView) {

		ImageButton selectedButton = null;
		// colour keys get no active highlight
		if (this.button.getId() != R.id.imageButtonRCRed
				&& this.button.getId() != R.id.imageButtonRCGreen
				&& this.button.getId() != R.id.imageButtonRCBlue
				&& this.button.getId() != R.id.imageButtonRCYellow) {
			this.button
					.setBackgroundDrawable(EpgManager
							.getInstance(this.act).getThemeDrawable(
									R.attr.remote_button_active));
			selectedButton = this.button;
		}

		// selectedButton stays null for the colour keys, so the task receives no button to work
		// with for them.
		RemoteButtonTask remoteAction = new RemoteButtonTask("RC command "
				+ this.service.title, BaseTask.TaskPriority.HIGH, this.service,
				selectedButton);
		TaskManager.getInstance(this.act).addTask(remoteAction);
		TaskManager.getInstance(this.act).addTask(
				new NoopAction("Active service info", BaseTask.TaskPriority.NORMAL));
	}
}
