/*
 * Forwards RecyclerView scrolls to the fragment's updateOverlayVisibility, passing the first
 * visible position, the adapter's total item count and the header and footer views given to the
 * constructor.
 */
package app.backup;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener
{
	public final DreamFragment	settings;
	public final View			header, footer;

	public RecyclerScrollListener(DreamFragment fragment, View header, View footer)
	{
		settings = fragment;
		this.header = header;
		this.footer = footer;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int x, int y)
	{
		// The RecyclerView's layout manager must be a StatefulLayoutManager, or these casts throw
		// on the first scroll.
		int firstPosition = ((StatefulLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		int total = ((StatefulLayoutManager) recyclerView.getLayoutManager()).getItemCount();
		settings.updateOverlayVisibility(firstPosition, total, header, footer);
	}
}
