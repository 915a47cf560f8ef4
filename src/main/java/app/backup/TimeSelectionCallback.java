/*
 * Events a time dialog reports, each tagged with the caller's integer position.
 */
package app.backup;

import java.util.Date;

public interface TimeSelectionCallback
{
	public void onTimeSelectionChanged(int position);

	public void onTimeChosen(Date time, int position);
}
