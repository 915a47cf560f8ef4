/*
 * Runnable that toggles the expansion of the tree node carried as the new value of a property
 * change event, then has the owner fragment adjust the tree height to the result.
 */
package app.movies.adapter;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolder;

import java.beans.PropertyChangeEvent;

public class TreeToggleRunnable implements Runnable {
	public final MoviesFragment owner;
	public final PropertyChangeEvent event;

	public TreeToggleRunnable(MoviesFragment moviesFragment, PropertyChangeEvent event) {
		this.owner = moviesFragment;
		this.event = event;
	}

	@Override
	public void run() {
		// The event's new value must be an IconTreeItem; any other type fails this cast.
		IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) event.getNewValue();
		if (item.node.isExpanded()) {
			MoviesFragment.getTreeView(owner).collapseNode(item.node);
		} else {
			MoviesFragment.getTreeView(owner).expandNode(item.node);
		}
		// Runs after the toggle so that the height matches the new expanded state.
		owner.adjustTreeHeight();
	}
}
