/*
 * Cancel-button handler that does nothing, so the tag dialog just closes.
 */
package app.backup;

import android.content.DialogInterface;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
	public EmptyDialogClickListener(TagSelectionDialog tagSelection)
	{
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
