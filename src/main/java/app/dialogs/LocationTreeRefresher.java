/*
 * Rebuilds the selectable folder tree inside a RecordingPathDialog from its tree adapter's
 * location entries. It removes any previous tree view and builds a fresh root with addTreeNode for
 * each top-level entry. It then installs a new AndroidTreeView in the treecontainer layout, swaps
 * the loading bar for the tree, and recomputes pendingPaths from the new nodes. All the state it
 * reads and writes lives on the dialog, so dialogView and treeAdapter must be set before it runs.
 */
package app.dialogs;

import android.view.View;
import android.widget.RelativeLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.enigma.web.EpgManager;
import app.model2.FileEntry;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

public class LocationTreeRefresher implements Runnable {
	public final RecordingPathDialog locationsFragment;

	public LocationTreeRefresher(RecordingPathDialog locationsFragment) {
		this.locationsFragment = locationsFragment;
	}

	@Override
	public void run() {
		// checkedPaths is seeded with every adapter location name only while it is empty, so a
		// non-empty set survives later refreshes. LocationsSaveListener later compares that set
		// against the adapter's current names to find deleted locations.
		if (locationsFragment.checkedPaths.size() == 0)
			locationsFragment.checkedPaths.addAll(locationsFragment.treeAdapter.locationNames);

		// The old tree is detached and the container cleared so the new view is not added next to
		// the previous one.
		if (locationsFragment.treeView != null) {
			locationsFragment.treeView.removeNode(locationsFragment.rootNode);
			final RelativeLayout containerView = locationsFragment.dialogView.findViewById(R.id.treecontainer);
			containerView.removeAllViews();
		}

		final RelativeLayout containerView = locationsFragment.dialogView.findViewById(R.id.treecontainer);

		locationsFragment.rootNode = TreeNode.root();

		// The default recording directory and its label are passed to addTreeNode for every
		// top-level entry.
		final String defaultRecordingPath = EpgManager.getInstance(locationsFragment.getHostActivity()).getMovieDirectory(true);
		String defaultLocationsTitle = locationsFragment.getHostActivity().getString(R.string.location_default);

		// With no adapter or no location tree, the root stays empty and an empty tree view is
		// still installed.
		if (locationsFragment.treeAdapter != null && locationsFragment.treeAdapter.locationTree != null) {
			for (FileEntry e : locationsFragment.treeAdapter.locationTree)
				locationsFragment.addTreeNode(e, locationsFragment.rootNode, containerView, defaultRecordingPath, defaultLocationsTitle, true, 0);
		}

		// Auto toggle and selection mode are turned on, so nodes expand on tap and can be
		// selected.
		locationsFragment.treeView = new AndroidTreeView(locationsFragment.getActivity(), locationsFragment.rootNode);
		locationsFragment.treeView.setDefaultAnimation(false);
		locationsFragment.treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		locationsFragment.treeView.setDefaultViewHolder(IconTreeItemHolderSelectable.class);
		locationsFragment.treeView.setUseAutoToggle(true);
		locationsFragment.treeView.setSelectionModeEnabled(true);

		((RelativeLayout) locationsFragment.dialogView.findViewById(R.id.treecontainer)).addView(locationsFragment.treeView.getView());

		// A previously selected node is expanded once the view is attached, and expandToNode runs
		// again at the end, after pendingPaths is collected.
		if (locationsFragment.selectedNode != null)
			locationsFragment.treeAdapter.expandSelected(locationsFragment.treeView, locationsFragment.selectedNode, true);

		View v = locationsFragment.dialogView.findViewById(R.id.treecontainer);
		v.setVisibility(View.VISIBLE);

		v = locationsFragment.dialogView.findViewById(R.id.progressBarLoading);
		v.setVisibility(View.GONE);

		// pendingPaths is a snapshot of the new tree's paths. LocationsSaveListener treats any
		// path collected at save time that is missing from this snapshot as a disabled location.
		locationsFragment.pendingPaths = locationsFragment.collectPaths(locationsFragment.rootNode, false);

		if (locationsFragment.selectedNode != null)
			locationsFragment.treeAdapter.expandToNode(locationsFragment.treeView, locationsFragment.selectedNode);
	}
}
