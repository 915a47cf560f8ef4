/*
 * Tree node click handler that acts only while the owner's tree is shown. Disabled items open or
 * close, while other items switch the pager to their page and then close the tree.
 */
package app.movies.adapter;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolder;

public class TreeClickListener implements TreeNode.TreeNodeClickListener {
	public final MoviesFragment owner;

	public TreeClickListener(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void onClick(TreeNode node, Object value) {
		IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
		if (owner.treeShown) {
			// Disabled items act as folders: an expanded node collapses, and a collapsed one is
			// expanded through the location loader.
			if (item.disabled) {
				if (item.node.isExpanded()) {
					MoviesFragment.getTreeView(owner).collapseNode(item.node);
				} else {
					MoviesFragment.getLocationTree(owner).expandSelected(MoviesFragment.getTreeView(owner), item.node, false);
				}
			} else {
				// extra is offset past the two leading pages, so extra 0 opens page 2; the page
				// only changes when it is not already current, but the tree closes either way.
				int selectPage = item.extra + 2;
				if (MoviesFragment.getPager(owner).getCurrentItem() != selectPage) {
					MoviesFragment.currentPage = selectPage;
					MoviesFragment.getPager(owner).setCurrentItem(selectPage);
					MoviesFragment.getPagerAdapter(owner).setCurrentItem(selectPage, false);
				}
				MoviesFragment.closeTreeFor(owner);
			}
		}
	}
}
