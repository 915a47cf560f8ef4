/*
 * Broadcasts a TREE_ARROW_CLICK event with the holder's tree item through EpgManager, which it
 * looks up from the clicked view's context.
 */
package app.treeview.listeners;

import android.view.View;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolder;

public class TreeItemArrowListener implements View.OnClickListener
{
	public final IconTreeItemHolder holder;

	public TreeItemArrowListener(IconTreeItemHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View v)
	{
		EpgManager.getInstance(v.getContext()).notifyListeners("TREE_ARROW_CLICK", this.holder.treeItem);
	}
}
