/*
 * Builds tree rows for the dialog variant of the tree, using the same steps as IconTreeItemHolder
 * but with its own layout and its own pair of click listeners. createNodeView inflates the row,
 * sets the label and icon glyph, stores the item, and hides the arrow on leaf nodes. toggle swaps
 * the arrow glyph, so it depends on createNodeView having set arrowView first. Unlike the plain
 * holder, this holder keeps no reference to its node.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import app.treeview.listeners.DialogArrowToggleListener;
import app.treeview.listeners.DialogArrowToggleListenerCopy;

import de.zenrotec.dreamepg.free.R;

public class IconTreeItemHolderDialog extends TreeNode.BaseNodeViewHolder<IconTreeItemHolderDialog.IconTreeItemDialog> {
	public PrintView arrowView;

	public TextView tvValue;
	public IconTreeItemDialog treeItem;

	public IconTreeItemHolderDialog(final Context context) {
		super(context);
	}

	@Override
	public void toggle(final boolean active) {
		// With active true the arrow points down, and with false it points right; the result is
		// read from string resources holding glyph text.
		arrowView.setIconText(context
				.getResources()
				.getString(active ? R.string.ic_keyboard_arrow_down
						: R.string.ic_keyboard_arrow_right));
	}

	@Override
	public View createNodeView(final TreeNode node, final IconTreeItemDialog value) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(getLayout(), null, false);
		tvValue = (TextView) view.findViewById(R.id.node_value);
		tvValue.setText(value.value);

		final PrintView iconView = (PrintView) view
				.findViewById(com.unnamed.b.atv.R.id.icon);
		iconView.setIconText(context.getResources().getString(value.icon));

		arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

		treeItem = value;

		// A node with no children keeps an invisible but space-holding arrow.
		if (node.getChildren().size() == 0)
			arrowView.setVisibility(View.INVISIBLE);
		else
			arrowView.setVisibility(View.VISIBLE);

		arrowView.setOnClickListener(new DialogArrowToggleListener(this));

		iconView.setOnClickListener(new DialogArrowToggleListenerCopy(this));

		// Top-level rows at level 1 hide their delete button.
		if (node.getLevel() == 1)
		{
			view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}
		
		return view;
	}

	public int getLayout() {
		return R.layout.tree_item_node_dialog;
	}

	public static class IconTreeItemDialog {
		public int icon;
		public String value;
		public String text;
		public TreeNode node;

		/**
		 * Keeps icon, value and text; the color, view and disabled arguments are dropped.
		 */
		public IconTreeItemDialog(final int icon, final String text, final String value,
				final int color, final View view, boolean disabled) {

			this.icon = icon;
			this.value = value;
			this.text = text;

		}

		public void setNode(final TreeNode node) {
			this.node = node;
		}
	}
}
