/*
 * Runs the contextual action mode used for multi-selection in an EpgCursorAdapter. The menu comes
 * from the adapter's resource, item clicks go to handleMenuItem, and the title shows how many
 * events are selected. When the mode ends, the callback undoes all selection state, re-enables
 * refresh, and reloads the data if the shared selection-active flag was set.
 */
package app.epg.list;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import de.zenrotec.dreamepg.free.R;

public class SelectionActionCallback implements ActionMode.Callback
{
	public final EpgCursorAdapter owner;

	public SelectionActionCallback(final EpgCursorAdapter owner)
	{
		this.owner = owner;
	}

	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
	{
		return this.owner.handleMenuItem(item);
	}

	public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
	{
		mode.getMenuInflater().inflate(this.owner.getMenuResId(), menu);
		return true;
	}

	public void onDestroyActionMode(final ActionMode mode)
	{
		EpgCursorAdapter.setActionMode(this.owner, null);
		if (EpgCursorAdapter.selectedView != null)
			EpgCursorAdapter.selectedView.setActivated(false);
		if (this.owner.isSelectionMode())
		{
			for (final View selectedView : this.owner.selectedViews)
			{
				selectedView.setActivated(false);
				// Every view gets the background for the adapter's current event. That event is
				// read here, before assignCurrentEvent clears it below, so this order must be
				// kept.
				selectedView.setBackgroundDrawable(this.owner.getRowBackground(EpgCursorAdapter.getCurrentEvent(this.owner)));
			}
			this.owner.selectedViews.clear();
		}
		EpgCursorAdapter.getSelectedEvents(this.owner).clear();
		EpgCursorAdapter.assignCurrentEvent(this.owner, null);
		if (EpgCursorAdapter.getSelectionListener(this.owner) != null)
		{
			// Refresh is enabled first. If there is a list view, its state is then recomputed from
			// that list; if there is none, refresh is disabled again.
			EpgCursorAdapter.getSelectionListener(this.owner).setRefreshEnabled(true, "E");
			if ((ListView) this.owner.listView != null)
				EpgCursorAdapter.getSelectionListener(this.owner).updateRefreshState((ListView) this.owner.listView);
			else
				EpgCursorAdapter.getSelectionListener(this.owner).setRefreshEnabled(false, "F");
		}
		// The flag is static and shared by all adapters. It is cleared before onDataRefresh, so
		// the data is reloaded only once.
		if (EpgCursorAdapter.selectionActive)
		{
			EpgCursorAdapter.selectionActive = false;
			this.owner.onDataRefresh();
		}
	}

	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
	{
		if (this.owner.activity != null && this.owner.isSelectionMode())
		{
			final String selectedText = this.owner.activity.getResources().getString(R.string.selected);
			// Example: with 3 selected events the title reads "3 " followed by the selected
			// string.
			mode.setTitle(EpgCursorAdapter.getSelectedEvents(this.owner).size() + " " + selectedText);
		}
		// Returning false tells ActionMode that the menu itself was not changed.
		return false;
	}
}
