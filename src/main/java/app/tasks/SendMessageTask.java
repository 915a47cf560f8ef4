/*
 * Holds a message text along with a port and a timeout for sending it. execute shows
 * message_sent_successfully after a finished send and nothing after a failed one.
 */
package app.tasks;

import android.app.Activity;

import de.zenrotec.dreamepg.free.R;

public class SendMessageTask extends BaseTask
{

	public final int port;
	public final int timeout;
	public final String message;

	public SendMessageTask(String stamping, TaskPriority taskPriority, String message, int port, int timeout)
	{
		super(stamping, taskPriority);
		this.message = message;
		this.port = port;
		this.timeout = timeout;
	}

	@Override
	public void execute(Activity activity)
	{
		if (isFinished())
		{
			showMessage(activity, activity.getString(R.string.message_sent_successfully));
		}
	}

	public int getTimeout()
	{
		return timeout;
	}

	public String getMessage()
	{
		return message;
	}

	public int getPort()
	{
		return port;
	}

}
