/*
 * Runs the contextual action mode used for multi-selection in a BaseEventAdapter. The menu comes
 * from the adapter's resource, clicks are forwarded to onMenuItemSelected, and the title shows the
 * number of selected events. When the mode ends, selected views are deactivated and their
 * backgrounds restored, the selected events and current event are cleared, and refresh is
 * re-enabled. The static refreshing flag is reset without reloading any data.
 */
package app.epg.list;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.zenrotec.dreamepg.free.R;

public class SelectionActionCallbackX implements ActionMode.Callback
{
	public final BaseEventAdapter<?> owner;

	public SelectionActionCallbackX(final BaseEventAdapter owner)
	{
		this.owner = owner;
	}

	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
	{
		return this.owner.onMenuItemSelected(item);
	}

	public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
	{
		mode.getMenuInflater().inflate(this.owner.getMenuResId(), menu);
		return true;
	}

	public void onDestroyActionMode(final ActionMode mode)
	{
		BaseEventAdapter.setActionMode(this.owner, null);
		if (BaseEventAdapter.selectedView != null)
        {
            BaseEventAdapter.selectedView.setActivated(false);
        }
		if (this.owner.isSelectionMode())
		{
			for (final View selectedView : this.owner.selectedViews)
			{
				selectedView.setActivated(false);
				// Each view gets the background for the adapter's selected event. That event is
				// read before setEvent clears it below, so these steps must stay in this order.
				selectedView.setBackgroundDrawable(this.owner.getRowBackground(BaseEventAdapter.getSelectedEvent(this.owner)));
			}
			this.owner.selectedViews.clear();
		}
		BaseEventAdapter.getEvents(this.owner).clear();
		BaseEventAdapter.setEvent(this.owner, null);

		if (BaseEventAdapter.getCallbacks(this.owner) != null)
		{
            // Refresh is turned on first. With a list view present its state is then recomputed
            // from the list; without one it is switched off again.
            BaseEventAdapter.getCallbacks(this.owner).setRefreshEnabled(true, "E");

            if (this.owner.getListView() != null)
            {
                BaseEventAdapter.getCallbacks(this.owner).updateRefreshState(this.owner.getListView());
            }
            else
            {
                BaseEventAdapter.getCallbacks(this.owner).setRefreshEnabled(false, "F");
            }
        }

        if (BaseEventAdapter.refreshing)
		{
			BaseEventAdapter.refreshing = false;
        }
	}

	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
	{
		if (this.owner.getActivity() != null && this.owner.isSelectionMode())
		{
			final String selectedText = this.owner.getActivity().getResources().getString(R.string.selected);
			// Example: 2 selected events produce the title "2 " plus the selected string.
			mode.setTitle(BaseEventAdapter.getEvents(this.owner).size() + " " + selectedText);
		}
		// Returning false tells ActionMode that the menu was not modified.
		return false;
	}
}
