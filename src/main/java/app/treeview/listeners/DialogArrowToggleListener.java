/*
 * Expands or collapses the dialog's tree node when its arrow is clicked, choosing from the node's
 * current expanded state.
 */
package app.treeview.listeners;

import android.view.View;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

public class DialogArrowToggleListener implements View.OnClickListener
{
	public final IconTreeItemHolderDialog dialog;

	public DialogArrowToggleListener(IconTreeItemHolderDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		// Toggle item when arrow clicked
		if (this.dialog.treeItem.node.isExpanded())
			this.dialog.getTreeView().collapseNode(this.dialog.treeItem.node);
		else
			this.dialog.getTreeView().expandNode(this.dialog.treeItem.node);
	}
}
