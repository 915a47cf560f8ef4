/*
 * On an arrow click, notifies EpgManager's listeners of TREE_ARROW_CLICK with the holder's tree
 * item, using the clicked view's context.
 */
package app.treeview.listeners;

import android.view.View;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolder;

public class TreeItemArrowListenerCopy implements View.OnClickListener
{
	public final IconTreeItemHolder holder;

	public TreeItemArrowListenerCopy(IconTreeItemHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View v)
	{
		EpgManager.getInstance(v.getContext()).notifyListeners("TREE_ARROW_CLICK", this.holder.treeItem);
	}
}
