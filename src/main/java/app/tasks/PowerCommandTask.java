/*
 * Carries either a result code, or a MAC address and a command, for a power action. On success the
 * message depends on the MAC address: a non-empty one selects wol_send, and otherwise
 * power_command_send is shown. POWER_TASK_FINISHED with the result is sent to listeners after both
 * outcomes.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class PowerCommandTask extends BaseTask
{

	/**
	 * The result stays 0 unless the int constructor sets it or code assigns it later, so a task
	 * built from a MAC address reports 0.
	 */
	public int result = 0;
	public String macAddress;
	public String command;

	public PowerCommandTask(String stamping, TaskPriority taskPriority, int result)
	{
		super(stamping, taskPriority);
		this.result = result;
	}

	public PowerCommandTask(String stamping, TaskPriority taskPriority, String macAddress, String command)
	{
		super(stamping, taskPriority);
		this.macAddress = macAddress;
		this.command = command;
	}

	public String getCommand()
	{
		return command;
	}


	public String getMacAddress()
	{
		return macAddress;
	}

	public int getResult()
	{
		return result;
	}

	@Override
	public void execute(Activity context)
	{
		if (isFinished())
		{
			if (macAddress != null && macAddress.length() > 0)
				showMessage(context, context.getString(R.string.wol_send));
			else
				showMessage(context, context.getString(R.string.power_command_send));
		}

		// The notification is sent even when the task did not finish, so listeners are told in
		// every case.
		EpgManager.getInstance(context).notifyListeners("POWER_TASK_FINISHED", result);
	}



}
