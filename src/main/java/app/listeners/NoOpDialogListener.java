/*
 * Dialog click listener whose handler does nothing. A dialog button wired to it keeps only the
 * dialog's own default behaviour.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.MainActivity;

/**
 * A DialogInterface.OnClickListener that does nothing.
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener
{
    public NoOpDialogListener(MainActivity activity)
    {
        super();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id)
    {

    }
}
