/*
 * Events a date dialog reports, each tagged with the caller's integer position.
 */
package app.backup;

import java.util.Date;

public interface DateSelectionCallback
{
	public void onDateSelectionChanged(int position);

	public void onDateChosen(Date date, int position);
	
	public void onDateCleared(int position);
}
