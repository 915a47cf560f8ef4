/*
 * Accepts clicks and does nothing with them; the constructor ignores the adapter it receives.
 */
package app.epg.list;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener
{
	public NoOpClickListener(EpgCursorAdapter epgCursorAdapter)
	{

	}

	public void onClick(View view)
	{

	}
}
