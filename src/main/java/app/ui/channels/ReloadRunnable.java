/*
 * Wraps a bouquet list's reloadBouquet as a Runnable so it can be posted to the UI thread.
 */
package app.ui.channels;

public class ReloadRunnable implements Runnable
{
    public final BouquetListFragment owner;

    public ReloadRunnable(final BouquetListFragment s)
    {
        owner = s;
    }

    @Override
    public void run()
    {
        owner.reloadBouquet();
    }
}
