/*
 * Button handler that only closes the dialog it belongs to; the constructor argument is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener
{

    public DismissClickListener(AutoUpdatePreferenceListener autoUpdatePreferenceListener)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
