/*
 * Runnable that, when run, asks the held activity to show its change-profile dialog. It keeps no
 * other state.
 */
package app.listeners;

import de.zenrotec.dreamepg.MainActivity;

public class ActivityRefreshRunnable implements Runnable
{
    private final MainActivity activity;

    public ActivityRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.showChangeProfileDialog();
    }
}
