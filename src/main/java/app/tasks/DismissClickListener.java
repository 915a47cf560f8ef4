/*
 * Click listener for the close button of the autotimer refresh failure dialog; AlertDialog
 * dismisses itself after any button click.
 */
package app.tasks;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener
{
    public DismissClickListener(AutotimerRefreshTask task)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {


    }
}
