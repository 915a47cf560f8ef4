/*
 * Long-click handler for tree nodes that returns true for every long click without acting on it.
 */
package app.movies.adapter;

import com.unnamed.b.atv.model.TreeNode;

public class TreeLongClickListener implements TreeNode.TreeNodeLongClickListener {
	public TreeLongClickListener(MoviesFragment moviesFragment) {
	}

	@Override
	public boolean onLongClick(TreeNode node, Object value) {
		return true;
	}
}
