/*
 * Handles a tree-node click. It casts the node's value to IconTreeItemDialog and passes it to the
 * owner's onItemSelected, then closes the owner's alert dialog. Errors while dismissing are
 * ignored, but a value of another type makes the cast throw before selection.
 */
package app.dialogs;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

public class TreeNodeSelectListener implements TreeNode.TreeNodeClickListener {

	public final RecordingPathDialog3 owner;

	public TreeNodeSelectListener(final RecordingPathDialog3 _owner) {
		this.owner = _owner;
	}

	@Override
	public void onClick(final TreeNode node, final Object value) {
		this.owner.onItemSelected((IconTreeItemHolderDialog.IconTreeItemDialog) value);
		try {
			RecordingPathDialog3.getAlertDialog(this.owner).dismiss();
		} catch (final Exception e) {
		}

	}

}
