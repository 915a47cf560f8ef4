/*
 * Builds tree rows that carry a checkbox and pushes check state down through the subtree. A node
 * is locked when its item is disabled, or when its text equals EpgManager's movie directory while
 * isDefaultNodeDisabled returns true. createNodeView forces that movie-directory row to selected
 * and greys out its box, and setStateRecursive skips locked nodes so they keep their flag.
 * onCheckboxClicked relies on the node field that createNodeView stored.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import app.treeview.listeners.SelectableItemClickListener;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class IconTreeItemHolderSelectable extends
		TreeNode.BaseNodeViewHolder<IconTreeItemHolderSelectable.IconTreeItemSelectable> {
	public PrintView arrowView;

	public CheckBox checkbox;
	public TextView tvValue;
	public IconTreeItemSelectable treeItem;
	public TreeNode node;

	public IconTreeItemHolderSelectable(final Context context) {
		super(context);
	}

	/**
	 * Returns true only when every descendant's selected flag equals state, and also the parent's
	 * own flag when recurse is true. Recursive calls always pass true, so each descendant is
	 * checked itself. Example: for a parent with children A (selected) and B (not selected) and
	 * state true, the loop returns false at B.
	 */
	private boolean areAllChildrenInState(TreeNode parent, boolean state,
			boolean recurse) {
		for (TreeNode subNode : parent.getChildren()) {
			if (subNode.isSelected() != state)
				return false;
			// All deeper subnodes must be in the state as well
			if (!areAllChildrenInState(subNode, state, true))
				return false;
		}
		if (recurse) {
			// All subnodes match or there are none, so check the node itself
			if (parent.isSelected() != state)
				return false;
		}
		return true;
	}

	/**
	 * Works depth-first, setting the selected flag and visible checkbox of each unlocked
	 * descendant and then of parent itself. Children of a locked node are still visited. Only rows
	 * whose view holder exists get their checkbox updated, and that cast assumes every holder is
	 * of this class.
	 */
	private void setStateRecursive(TreeNode parent, boolean state) {
		for (TreeNode subNode : parent.getChildren()) {
			boolean locked = isLockedNode(subNode);
			if (!locked)
				subNode.setSelected(state);

			if (!locked && subNode.getViewHolder() != null)
				((IconTreeItemHolderSelectable) subNode.getViewHolder()).checkbox.setChecked(state);
			setStateRecursive(subNode, state);
		}
		if (!isLockedNode(parent))
			parent.setSelected(state);
	}

	/**
	 * Values of any other type are never locked.
	 */
	private boolean isLockedNode(TreeNode node) {
		if (!(node.getValue() instanceof IconTreeItemSelectable))
			return false;
		IconTreeItemSelectable item = (IconTreeItemSelectable) node.getValue();
		return item.disabled || (EpgManager.getDefaultInstance().getMovieDirectory(true).equals(item.text)
				&& isDefaultNodeDisabled());
	}

	private void updateChildState(TreeNode node, boolean state) {
		// Both branches apply the same state to the whole subtree
		if (areAllChildrenInState(node, !state, true)) {
			setStateRecursive(node, state);
		} else {
			setStateRecursive(node, state);
		}

	}

	/**
	 * Walks up from parent and ticks or unticks an ancestor's checkbox when all of that ancestor's
	 * descendants are in state. Only the box changes, not the ancestor's selected flag. The walk
	 * stops at the root or at the first ancestor that has no view holder.
	 */
	private void updateParentState(TreeNode parent, boolean state) {
		if (parent.getParent() == null
				|| parent.getParent().getViewHolder() == null)
			return;
		if (areAllChildrenInState(parent.getParent(), state, false)) {
			((IconTreeItemHolderSelectable) parent.getParent().getViewHolder()).checkbox.setChecked(state);
		}
		updateParentState(parent.getParent(), state);
	}

	public void onCheckboxClicked(View view, IconTreeItemSelectable value, CheckBox checkbox) {
		// Passes the checkbox's state after the click down the whole subtree of this row's node.
		updateChildState(node, checkbox.isChecked());
	}

	@Override
	public void toggle(final boolean active) {
		arrowView.setIconText(context
				.getResources()
				.getString(active ? R.string.ic_keyboard_arrow_down
						: R.string.ic_keyboard_arrow_right));
	}

	@Override
	public View createNodeView(final TreeNode node, final IconTreeItemSelectable value) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(getLayout(), null, false);
		tvValue = (TextView) view.findViewById(R.id.node_value);
		tvValue.setText(value.value);

		final PrintView iconView = (PrintView) view.findViewById(com.unnamed.b.atv.R.id.icon);
		iconView.setIconText(context.getResources().getString(value.icon));

		arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

		treeItem = value;

		if (node.getChildren().size() == 0)
			arrowView.setVisibility(View.INVISIBLE);
		else
			arrowView.setVisibility(View.VISIBLE);

		checkbox = (CheckBox) view.findViewById(R.id.node_selector);
		// The box first mirrors the node's stored selection.
		checkbox.setChecked(node.isSelected());

		// The movie-directory row is forced on and locked, which matches isLockedNode, so subtree
		// updates never clear it.
		if (EpgManager.getDefaultInstance().getMovieDirectory(true).equals(treeItem.text) && isDefaultNodeDisabled()) {

			node.setSelected(true);
			checkbox.setChecked(true);
			checkbox.setEnabled(false);
		} else {
			// Disabled items appear unchecked and cannot be clicked, but the node's selected flag
			// is left unchanged here.
			if (treeItem.disabled) {
				checkbox.setChecked(false);
				checkbox.setEnabled(false);
			} else
				checkbox.setEnabled(true);
		}

		checkbox.setOnClickListener(new SelectableItemClickListener(this, value));

		this.node = node;

		if (node.getLevel() == 1) {
			view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}

		return view;
	}

	public int getLayout() {
		return R.layout.tree_item_node_selectable;
	}

	/**
	 * Always true in this class, so the movie-directory node always stays locked; a subclass can
	 * override it.
	 */
	public boolean isDefaultNodeDisabled() {
		return true;
	}

	public static class IconTreeItemSelectable {

		public int icon;
		public String value;
		public String text;

		public final boolean disabled;

		/**
		 * The color and view arguments are not stored.
		 */
		public IconTreeItemSelectable(final int icon, final String text, final String value, final int color,
				final View view, boolean disabled) {

			this.icon = icon;
			this.value = value;
			this.text = text;
			this.disabled = disabled;

		}

		/**
		 * Does nothing, so the item never holds a node reference.
		 */
		@SuppressWarnings("unused")
		public void setNode(final TreeNode node) {
		}

	}
}
