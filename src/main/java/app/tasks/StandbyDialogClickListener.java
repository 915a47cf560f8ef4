/*
 * Dialog listener that marks a ZapAction as wake-up requested and queues that same action again on
 * TaskManager, whichever button it is attached to.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;

public class StandbyDialogClickListener implements DialogInterface.OnClickListener
{

	public final ZapAction action;
	public final Activity activity;

	public StandbyDialogClickListener(ZapAction action,  Activity activity)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The flag must be set before queuing, so that a repeat standby failure skips the prompt.
		action.wakeUpRequested = true;
		TaskManager.getInstance(activity).addTask(action);
	}
}
