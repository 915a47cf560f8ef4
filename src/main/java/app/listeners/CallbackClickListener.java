/*
 * Dialog button handler that ends the owning fragment's action; the activity, dialog and button
 * index are ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import app.backup.DreamFragment;

import de.zenrotec.dreamepg.MainActivity;

public class CallbackClickListener implements DialogInterface.OnClickListener
{
	public final DreamFragment callback;

	public CallbackClickListener(MainActivity activity, DreamFragment callback)
	{
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		callback.finishAction();

	}
}
