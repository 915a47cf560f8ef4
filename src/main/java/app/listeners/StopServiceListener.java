/*
 * Dialog click handler that stops downloads. It cancels the notification whose ID is in the
 * intent's extras, cancels downloads in TaskManager, then stops the activity's download service.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;

public class StopServiceListener implements DialogInterface.OnClickListener
{
    private final MainActivity activity;
    private final Intent       intent;

    public StopServiceListener(final MainActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id)
    {
        final Bundle extras = intent.getExtras();
        // Bundle.getInt yields 0 when the ID key is missing.
        TaskManager.cancelNotification(extras.getInt("ID"));
        TaskManager.getInstance(activity).cancelDownloads();
        // Exceptions from stopService are swallowed. By this point the downloads have already been
        // cancelled.
        try
        {
            activity.stopService(new Intent(activity, activity.getDownloadServiceClass()));
        }
        catch (final Exception e)
        {
        }
    }
}
