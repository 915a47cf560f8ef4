/*
 * Runnable that, when run, closes every open drawer in the drawer layout that
 * MainActivity.getDrawerLayout returns for the held activity.
 */
package app.listeners;

import de.zenrotec.dreamepg.MainActivity;

public class ActivityCleanupRunnable implements Runnable
{
    private final MainActivity activity;

    public ActivityCleanupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        MainActivity.getDrawerLayout(activity).closeDrawers();
    }
}
