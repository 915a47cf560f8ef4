/*
 * Shows recording locations as a tree and hands the picked path to a TimerDialogFragment. The
 * dialog registers with EpgManager for property events at construction and unregisters in
 * onDestroy; on LOCATIONS_TREE_DATA_AVAILABLE it posts TreeDialogRunnable to the UI thread.
 * populateTree turns LocationLoader's FileEntry tree into TreeNodes through the recursive
 * addLocationNode and expands to the selected node. onCreateDialog must run first, because
 * populateTree needs dialogView and locationTree.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import app.adapter.LocationLoader;
import app.enigma.web.EpgManager;
import app.listeners2.TimerDialogFragment;
import app.model2.FileEntry;

import app.util.Strings;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RecordingPathDialog3 extends BaseDialogFragment implements PropertyChangeListener {


    /**
     * Path to highlight; populateTree looks it up in the location list to find the selected depth.
     */
    public String currentPath;


    public TreeNode rootNode;
    public AndroidTreeView treeView;
    public LocationLoader locationTree;
    /**
     * Set by addLocationNode during populateTree and used afterwards to expand the tree down to
     * it.
     */
    public TreeNode selectedNode;
    public View dialogView;
    public TreeNode.TreeNodeClickListener nodeClickListener = new TreeNodeSelectListener(this);
    /**
     * Receives the chosen path in onItemSelected and must be set before a node can be picked.
     */
    public TimerDialogFragment itemHandler;
    public AlertDialog dialog;


    public RecordingPathDialog3() {
        EpgManager.getInstance(getHostActivity()).addListener(this);
    }

    public static AlertDialog getAlertDialog(RecordingPathDialog3 pathDialog) {
        return pathDialog.dialog;
    }

    /**
     * Any exception is caught and dropped, so a failure leaves the tree only as far as it got.
     */
    public void populateTree() {
        try {
            if (dialogView != null) {
                View containerView = dialogView.findViewById(R.id.treecontainer);
                rootNode = TreeNode.root();
                String defPath = EpgManager.getInstance(getHostActivity()).getMovieDirectory(true);
                String defPathName = getHostActivity().getString(R.string.location_default);

                // With no match, selectedIndex stays 0, so the icon and selectedNode are then
                // chosen for entries of depth 0.
                FileEntry selectedModel = locationTree.findLocationInList(currentPath, locationTree.locationTree);
                int selectedIndex = 0;

                if (selectedModel != null) {
                    selectedIndex = selectedModel.depth;
                }

                // Top-level entries are added with isBase true, so they show their full path
                // instead of their name.
                for (FileEntry model : locationTree.locationTree) {
                    addLocationNode(model, rootNode, containerView, defPath, defPathName, true, selectedIndex);
                }

                treeView = new AndroidTreeView(getHostActivity(), rootNode);
                treeView.setDefaultAnimation(false);
                treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                treeView.setDefaultViewHolder(IconTreeItemHolderDialog.class);
                treeView.setDefaultNodeClickListener(nodeClickListener);
                treeView.setUseAutoToggle(true);
                RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.treecontainer);
                relativeLayout.addView(treeView.getView());

                if (selectedNode != null) {
                    locationTree.expandToNode(treeView, selectedNode);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = Strings.inflateFragmentLayout(this, R.layout.fragment_dialog_recordingpath_select, null);

        locationTree = new LocationLoader(getHostActivity(), false);

        dialog = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this))
                .setTitle(getTitleLabel())
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(getCloseLabel(), new NoOpPickerClickListener(this))
                .create();

        // Patch size

        double contentHeight = EpgManager.getInstance(getHostActivity()).getContentHeight();
        // The tree area is sized to two thirds of the content height, at least 100 px, then
        // rounded down to whole 40 dp rows. For example, a content height of 1000 gives 666; if 40
        // dp is 120 px, that is 5 rows and a height of 600.
        int packagedWidth = (int) (contentHeight / 1.5);

        if (packagedWidth < 100) {
            packagedWidth = 100;
        }

        int maxRows = packagedWidth / EpgManager.dpToPx(40);
        int height = maxRows * EpgManager.dpToPx(40);
        dialogView.findViewById(R.id.treecontainer).getLayoutParams().height = height;

        return dialog;
    }

    @Override
    public void onDestroy() {
        EpgManager.getInstance(getHostActivity()).propertyListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The tree work is posted through the host activity, which must not be null when the event
        // arrives.
        if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(event.getPropertyName())) {
            getHostActivity().runOnUiThread(new TreeDialogRunnable(this));
        }
    }

    // Node decorations

    public final void addLocationNode(FileEntry model, TreeNode topNode, View p, String defPath, String defPathName, boolean isBase,
                                 int selectedIndex) {
        String title = model.getName();

        // The title is the default-location label for the movie directory, the full path for
        // top-level entries, and the entry name otherwise.
        if (defPath.equals(model.path)) {
            title = defPathName;
        } else if (isBase) {
            title = model.path;
        }

        // Every entry whose depth equals selectedIndex gets the selected-folder icon.
        IconTreeItemHolderDialog.IconTreeItemDialog ati = new IconTreeItemHolderDialog.IconTreeItemDialog(
                model.depth == selectedIndex ? R.string.ic_folder_sel : R.string.ic_folder, model.path,
                title, model.depth, p, model.expanded);
        TreeNode lastNode = new TreeNode(ati);
        ati.setNode(lastNode);
        topNode.addChildren(lastNode);

        // Children are added before selectedNode is set, so among matches at that depth the last
        // one finished in this depth-first walk is kept.
        for (FileEntry subModel : model.children) {
            if (!subModel.equals(null)) {
                addLocationNode(subModel, lastNode, p, defPath, defPathName, false, selectedIndex);
            }
        }

        if (model.depth == selectedIndex) {
            selectedNode = lastNode;
        }
    }

    // Interaction

    public void onItemSelected(IconTreeItemHolderDialog.IconTreeItemDialog ati) {
        // Set selected path
        itemHandler.setRecordingPath(ati.text);
    }

    /**
     * The two label getters feed the dialog builder and can be overridden to relabel the dialog.
     */
    public int getCloseLabel() {
        return R.string.close;
    }

    public int getTitleLabel() {
        return R.string.recording_dir_title;
    }
}
