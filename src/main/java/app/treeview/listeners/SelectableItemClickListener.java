/*
 * Forwards a click on a selectable tree row to the holder's onCheckboxClicked, passing the clicked
 * view, the item given at construction and the holder's checkbox.
 */
package app.treeview.listeners;

import android.view.View;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

public class SelectableItemClickListener implements View.OnClickListener
{
	public final IconTreeItemHolderSelectable.IconTreeItemSelectable item;

	public final IconTreeItemHolderSelectable selectable;

	public SelectableItemClickListener(IconTreeItemHolderSelectable selectable, IconTreeItemHolderSelectable.IconTreeItemSelectable item)
	{
		this.selectable = selectable;
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		this.selectable.onCheckboxClicked(v, this.item, this.selectable.checkbox);
	}
}
