/*
 * Dialog button handler that does nothing, leaving the dialog's default closing as the only
 * effect.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.MainActivity;

public class NoOpClickListener implements DialogInterface.OnClickListener
{
    public NoOpClickListener(MainActivity mainActivity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
