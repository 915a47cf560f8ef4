/*
 * Forwards every scroll event of a ListView or GridView to the fragment's updateOverlayVisibility,
 * passing the first visible position, the number of visible rows and the header and footer views
 * given to the constructor.
 */
package app.backup;

import android.view.View;
import android.widget.AbsListView;

public class AbsListScrollListener implements AbsListView.OnScrollListener
{
	public final DreamFragment	settings;
	public final View			header, footer;

	public AbsListScrollListener(DreamFragment fragment, View header, View footer)
	{
		settings = fragment;
		this.header = header;
		this.footer = footer;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onScroll(AbsListView recyclerView, int firstPosition, int cnt, int total)
	{
		settings.updateOverlayVisibility(firstPosition, cnt, header, footer);
	}
}
