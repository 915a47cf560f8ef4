/*
 * Lets the user choose which recording locations are enabled, shown as a tree of folders whose
 * nodes can be checked. The fragment registers with EpgManager as a property listener when
 * constructed and unregisters in onDestroy. While registered, location events refresh the tree,
 * react to a directory search starting, or report how many folders were added or deleted.
 * addTreeNode builds the tree recursively from FileEntry objects, collectPaths walks it to gather
 * checked or unchecked paths, and saveLocations writes those two sets to the database as enabled
 * and disabled. UI work triggered by events is posted through runOnUiThread.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.adapter.LocationLoader;
import app.enigma.web.EpgManager;
import app.model2.FileEntry;
import app.util.Strings;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to manage the recording locations, shown as a selectable tree.
 */
public class RecordingPathDialog extends BaseDialogFragment implements PropertyChangeListener {

    /**
     * collectPaths walks start from this node; while it is null, saveLocations returns an empty
     * list and writes empty lists.
     */
    public TreeNode rootNode;

    public AndroidTreeView treeView;

    /**
     * Replaced with a new LocationLoader after each folder add or delete; tree-data events are
     * ignored while it is null.
     */
    public LocationLoader treeAdapter;

    public View dialogView;

    /**
     * Set to null once it has been dismissed after a folder add or delete finishes, so a later
     * finish event does not dismiss it again.
     */
    public ProgressDialog progressDialog;

    /**
     * Set by addTreeNode to the last node at the selected depth whose subtree has finished
     * building.
     */
    public TreeNode selectedNode;

    public List<String> checkedPaths = new ArrayList<String>();

    public List<String> pendingPaths = new ArrayList<String>();

    /**
     * Registration here is undone in onDestroy; without that, the manager would keep calling a
     * destroyed fragment.
     */
    public RecordingPathDialog() {
        EpgManager.getInstance(getHostActivity()).addListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = Strings.inflate(this, R.layout.fragment_dialog_recordingpath, null);

        TextView addButton = (TextView) dialogView.findViewById(R.id.textViewAddLocation);
        addButton.setOnTouchListener(new OpenAdditionalPathTouchListener(this));

        TextView removeButton = (TextView) dialogView.findViewById(R.id.textViewRemoveLocation);
        removeButton.setOnTouchListener(new SettingsTouchListener(this));

        // The dialog opens with the tree hidden and the loading spinner visible.
        dialogView.findViewById(R.id.treecontainer).setVisibility(View.GONE);
        dialogView.findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE);

        // Create default adapter
        treeAdapter = new LocationLoader(getHostActivity(), true);

        Dialog dialog = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this))
                .setTitle(R.string.menu_managepaths)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new LocationsSaveListener(this))
                .setNegativeButton(R.string.cancel, new LocationsNoOpListener(this))
                .create();

        // When isFlagM is set, the add and remove controls and their separators are hidden, so
        // existing locations can only be toggled.
        if (EpgManager.getInstance(getHostActivity()).isFlagM()) {
            dialogView.findViewById(R.id.lineSeparator1).setVisibility(View.GONE);
            dialogView.findViewById(R.id.lineSeparator2).setVisibility(View.GONE);
            dialogView.findViewById(R.id.linearLayoutAddDirectories).setVisibility(View.GONE);
            dialogView.findViewById(R.id.linearLayoutRemoveDirectories).setVisibility(View.GONE);
        }

        return dialog;
    }

    /**
     * The display name is chosen first. For example, with selectedPath "/a/b", the entry whose
     * path is "/a/b" shows folderNamePart. Other entries show their full path only when
     * useFullPathName is true, and otherwise show their name.
     */
    public final void addTreeNode(FileEntry fileEntry, TreeNode parent, View appContext, String selectedPath, String folderNamePart, boolean useFullPathName, int selectedDepth) {
        String name = fileEntry.getName();
        String displayName = name;

        if (selectedPath.equals(fileEntry.path)) {
            displayName = folderNamePart;
        } else if (useFullPathName) {
            displayName = fileEntry.path;
        }

        int resource = R.string.ic_folder;

        // The expanded check comes last, so an expanded entry gets the support-folder icon even at
        // the selected depth.
        if (fileEntry.depth == selectedDepth)
            resource = R.string.ic_folder_sel;

        if (fileEntry.expanded)
            resource = R.string.ic_support_folder;

        IconTreeItemHolderSelectable.IconTreeItemSelectable currentItem = new IconTreeItemHolderSelectable.IconTreeItemSelectable(resource, fileEntry.path, displayName, fileEntry.depth, appContext, fileEntry.expanded);
        TreeNode currentNode = new TreeNode(currentItem);
        // A node starts checked exactly when its FileEntry is marked as a directory.
        currentNode.setSelected(fileEntry.directory);

        currentItem.setNode(currentNode);
        parent.addChildren(currentNode);

        // Null children are skipped, and children always get useFullPathName false, so only the
        // entry passed in the top-level call can show its full path.
        for (FileEntry child : fileEntry.children) {
            if (child != null) {
                addTreeNode(child, currentNode, appContext, selectedPath, folderNamePart, false, selectedDepth);
            }
        }

        // This runs after the children are built, so among nested matches the outermost one is
        // assigned last.
        if (fileEntry.depth == selectedDepth) {
            selectedNode = currentNode;
        }
    }

    @Override
    public void onDestroy() {
        EpgManager.getInstance(getHostActivity()).propertyListeners.remove(this);

        super.onDestroy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The tree is refreshed only while treeAdapter is set; the refresh is posted to the UI
        // thread.
        if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(event.getPropertyName())) {
            if (treeAdapter != null)
                getHostActivity().runOnUiThread(new LocationTreeRefresher(this));
        } else if ("LOCATIONS_DATA_SEARCH_STARTED".equals(event.getPropertyName())) {
            getHostActivity().runOnUiThread(new AddDirectoriesRunnable(this));
        } else if ("LOCATIONS_FOLDER_FINISHED".equals(event.getPropertyName()) || "LOCATIONS_FOLDER_DELETE_FINISHED".equals(event.getPropertyName())) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }

            // A null new value takes a separate path: RecordingPathDialog2.lastPath, if set, is
            // added to the excluded paths and the locations are updated, then a dialog titled
            // ftp_recommended is shown in place of a count.
            if (event.getNewValue() == null) {
                if (RecordingPathDialog2.lastPath != null) {
                    EpgManager.getInstance(getHostActivity()).addExcludedPath(RecordingPathDialog2.lastPath);
                    EpgManager.getInstance(getHostActivity()).updateLocations(false);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this));
                builder.setTitle(R.string.ftp_recommended);
                builder.setMessage(getResources().getText(R.string.folder_ftp_disabled));
                builder.setNeutralButton(R.string.ok, new LocationsNoOpListener(this));

                try {
                    getHostActivity().runOnUiThread(new ShowBuilderRunnable(this, builder));
                } catch (Exception e) {
                    EpgManager.logError("Exception", e);
                }
                return;
            }

            // On a finish event, a non-null new value must be an Integer count, or this cast
            // throws.
            Integer addedLocations = (Integer) event.getNewValue();

            treeAdapter = new LocationLoader(getHostActivity(), true);

            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this));

            if ("LOCATIONS_FOLDER_DELETE_FINISHED".equals(event.getPropertyName())) {
                builder.setTitle(R.string.added_dir);

                // For example, 1 shows the singular message, 0 shows dirs_uptodate, and 3 fills
                // the format pattern through MessageFormat, which adds locale grouping to large
                // numbers (1234 becomes 1,234 in English).
                if (addedLocations == 1)
                    builder.setMessage(R.string.new_location_deleted);
                else if (addedLocations == 0)
                    builder.setMessage(R.string.dirs_uptodate);
                else {
                    String newLocations = getHostActivity().getString(R.string.new_locations_deleted);
                    builder.setMessage(MessageFormat.format(newLocations, addedLocations));
                }
            } else {
                builder.setTitle(R.string.added_dir);

                if (addedLocations == 1)
                    builder.setMessage(R.string.new_location_added);
                else if (addedLocations == 0)
                    builder.setMessage(R.string.dirs_uptodate);
                else {
                    String newLocations = getHostActivity().getString(R.string.new_locations_added);
                    builder.setMessage(MessageFormat.format(newLocations, addedLocations));
                }
            }

            builder.setNeutralButton(R.string.ok, new LocationsNoOpListener(this));

            // The dialog is shown from the UI thread; any failure to post it is logged rather than
            // thrown.
            try {
                getHostActivity().runOnUiThread(new ShowBuilderRunnable(this, builder));
            } catch (Exception e) {
                EpgManager.logError("Exception", e);
            }
        }
    }

    /**
     * Keeps a path unless it is excluded and not in keep; for example, from [a,b,c] with excluded
     * [b,c] and keep [c], the result is [a,c]. Order and duplicates from the first list are
     * preserved.
     */
    public final List<String> excludePaths(List<String> from, List<String> excluded, List<String> keep) {
        List<String> excludedPaths = new ArrayList<String>();

        for (String path : from) {
            if (!excluded.contains(path) || keep.contains(path))
                excludedPaths.add(path);
        }

        return excludedPaths;
    }

    /**
     * Walks the tree depth-first and adds descendants before the node itself; a node whose
     * children list is null contributes nothing, not even its own text.
     */
    public final List<String> collectPaths(TreeNode parent, boolean selected) {
        List<String> returnNodes = new ArrayList<String>();

        if (parent == null || parent.getChildren() == null)
            return returnNodes;

        for (TreeNode child : parent.getChildren()) {
            returnNodes.addAll(collectPaths(child, selected));
        }

        // Only nodes whose checked state equals the selected argument and whose holder is an
        // IconTreeItemHolderSelectable are counted. Items marked disabled are skipped in both
        // passes, so saveLocations leaves their stored state alone.
        if (parent.isSelected() == selected && parent.getViewHolder() != null && parent.getViewHolder() instanceof IconTreeItemHolderSelectable && !((IconTreeItemHolderSelectable) parent.getViewHolder()).treeItem.disabled) {
            returnNodes.add(((IconTreeItemHolderSelectable) parent.getViewHolder()).treeItem.text);
        }

        return returnNodes;
    }

    /**
     * Stores the enabled state of all locations and returns the selected paths
     *
     */
    public List<String> saveLocations() {

        // Selected
        List<String> selectedLocations = collectPaths(rootNode, true);

        // Enabled
        EpgManager.getInstance(getHostActivity()).database.setLocationsEnabled(collectPaths(rootNode, true), true);

        // Disabled
        EpgManager.getInstance(getHostActivity()).database.setLocationsEnabled(collectPaths(rootNode, false), false);

        // The returned list comes from the first checked-node walk, taken before either database
        // write.
        return selectedLocations;
    }

    /**
     * The current choices are saved first, so toggles made so far are stored whichever of
     * auto-remove, reset or cancel is chosen; failures to show the dialog are ignored.
     */
    public void showDeleteAllDialog() {

        // Store the current selection
        saveLocations();

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this));
        builder.setTitle(R.string.delete_recording_paths);
        builder.setMessage(R.string.delete_recording_paths_msg);
        builder.setPositiveButton(R.string.delete_recording_paths_auto, new LocationsRemoveOldListener(this));
        builder.setNeutralButton(R.string.delete_recording_paths_reset, new LocationsReinitListener(this));
        builder.setNegativeButton(R.string.cancel, new LocationsNoOpListener(this));

        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }
}
