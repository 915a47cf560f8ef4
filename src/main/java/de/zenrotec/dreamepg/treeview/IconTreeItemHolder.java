/*
 * Builds the row view for one node of an expandable tree. createNodeView inflates the row layout,
 * fills the label and icon glyph from the node's IconTreeItem, stores the item and node on the
 * holder, and shows the arrow only when the node has children. toggle swaps the arrow glyph
 * between down when active and right otherwise, and it needs createNodeView to have run first so
 * arrowView is set. Arrow clicks and icon clicks go to two separate listener objects that both
 * receive this holder.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import app.treeview.listeners.TreeItemArrowListener;
import app.treeview.listeners.TreeItemArrowListenerCopy;

import de.zenrotec.dreamepg.free.R;

public class IconTreeItemHolder extends
		TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
	public PrintView arrowView;

	public TextView tvValue;
	public IconTreeItem treeItem;
	public TreeNode node;

	public IconTreeItemHolder(final Context context) {
		super(context);
	}

	@Override
	public void toggle(final boolean active) {
		// arrowView is null until createNodeView has assigned it, so this must not run before the
		// view exists.
		arrowView.setIconText(context
				.getResources()
				.getString(active ? R.string.ic_keyboard_arrow_down
						: R.string.ic_keyboard_arrow_right));
	}

	@Override
	public View createNodeView(final TreeNode node, final IconTreeItem value) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent and attach false returns the bare row, and the caller is
		// left to add it to its container.
		final View view = inflater.inflate(getLayout(), null, false);
		tvValue = (TextView) view.findViewById(R.id.node_value);
		tvValue.setText(value.value);

		final PrintView iconView = (PrintView) view
				.findViewById(com.unnamed.b.atv.R.id.icon);
		iconView.setIconText(context.getResources().getString(value.icon));

		arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

		treeItem = value;

		// INVISIBLE rather than GONE keeps the arrow's space in the row, so a leaf still occupies
		// the arrow slot.
		if (node.getChildren().size() == 0)
			arrowView.setVisibility(View.INVISIBLE);
		else
			arrowView.setVisibility(View.VISIBLE);

		arrowView.setOnClickListener(new TreeItemArrowListener(this));

		iconView.setOnClickListener(new TreeItemArrowListenerCopy(this));

		this.node = node;

		// Level 1 rows are the top-level entries below the tree's root, and they never show a
		// delete button.
		if (node.getLevel() == 1)
		{
			view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}
		
		return view;
	}

	public int getLayout() {
		return R.layout.tree_item_node;
	}

	/**
	 * Data carried by one node: a string resource id for the icon glyph, the label text, and a
	 * disabled flag.
	 */
	public static class IconTreeItem {
		public int icon;
		public String value;
		public int extra;
		public TreeNode node;
		public final boolean disabled;

		/**
		 * Only icon, value, disabled and color (stored as extra) are kept; text and view are
		 * ignored.
		 */
		public IconTreeItem(final int icon, final String text, final String value,
				final int color, final View view, boolean disabled) {

			this.icon = icon;
			this.value = value;
			this.extra = color;
			this.disabled = disabled;

		}

		public void setNode(final TreeNode node) {
			this.node = node;
		}
	}
}
