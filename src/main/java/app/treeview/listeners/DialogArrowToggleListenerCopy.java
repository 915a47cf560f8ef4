/*
 * On an arrow click, collapses the holder's tree node if it is expanded and otherwise expands it,
 * through the holder's tree view.
 */
package app.treeview.listeners;

import android.view.View;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

public class DialogArrowToggleListenerCopy implements View.OnClickListener
{
	public final IconTreeItemHolderDialog dialog;

	public DialogArrowToggleListenerCopy(IconTreeItemHolderDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v)
	{
		//toggle item when arrow clicked
		if (dialog.treeItem.node.isExpanded())
			dialog.getTreeView().collapseNode(dialog.treeItem.node);
		else
			dialog.getTreeView().expandNode(dialog.treeItem.node);
	}
}
