/*
 * Refreshes the fragment's page indicator when run, and skips the call if the fragment has none
 * yet.
 */
package app.backup;

public class RefreshRunnable implements Runnable 
{
	public final DreamFragment settings;

	public RefreshRunnable(DreamFragment settings)
	{
		this.settings = settings;
	}

	@Override
	public void run() 
	{
		if (DreamFragment.getPageIndicator(this.settings) != null)
		{
			DreamFragment.getPageIndicator(this.settings).refresh();
		}
	}
}
