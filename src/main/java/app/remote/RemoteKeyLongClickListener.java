/*
 * Long-press handler for a remote-control key. It applies the same colour-key rule as the click
 * handler for the active highlight. It then queues a RemoteButtonTask with the extra true flag and
 * a NoopAction, both at high priority, and returns true so the long press is consumed.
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

public class RemoteKeyLongClickListener implements View.OnLongClickListener {
	public final ImageButton button;
	public final Activity act;
	public final SearchHit service;

	public RemoteKeyLongClickListener(RemoteControlAdapter remoteButtonAdapter, ImageButton button, Activity act, SearchHit service) {
		this.button = button;
		this.act = act;
		this.service = service;
	}

	@Override
	public boolean onLongClick(View clickedView) {
		ImageButton selectedButton = null;
		if (button.getId() != R.id.imageButtonRCRed && button.getId() != R.id.imageButtonRCGreen && button.getId() != R.id.imageButtonRCBlue && button.getId() != R.id.imageButtonRCYellow) {
			button.setBackgroundDrawable(EpgManager.getInstance(act).getThemeDrawable(R.attr.remote_button_active));
			selectedButton = button;
		}

		// The label joins "LONG" and the service title with no space between them.
		RemoteButtonTask remoteAction = new RemoteButtonTask("RC command LONG" + service.title, BaseTask.TaskPriority.HIGH, service, true, selectedButton);
		TaskManager.getInstance(act).addTask(remoteAction);
		TaskManager.getInstance(act).addTask(new NoopAction("Active service info", BaseTask.TaskPriority.HIGH));
		return true;

	}
}
