/*
 * Loads a playlist location tree in the background and answers lookups against it. The constructor
 * runs a load task on a one-thread executor. The task calls EpgManager.buildPlaylistTree, and back
 * on the UI thread onLocationsLoaded stores the tree and the flat list of names, then broadcasts
 * an event. Until then locationTree is null and locationNames is empty, so lookups return null or
 * an empty string. The other methods search the tree recursively, expand nodes of an
 * AndroidTreeView and turn a stored location name into a display path.
 */
package app.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.enigma.web.EpgManager;
import app.model2.FileEntry;
import app.model2.RecentList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous loader for playlist locations.
 */
public class LocationLoader
{
    /**
     * Event name sent through EpgManager's listeners once both lists have been set.
     */
    private static final String EVENT_LOCATIONS_LOADED = "LOCATIONS_TREE_DATA_AVAILABLE";
    public final Context context;

    public List<FileEntry> locationTree;
    public List<String> locationNames = new ArrayList<String>();

    public LocationLoader(Context currentContext, boolean useOffline)
    {
        this.context = currentContext;
        LocationLoadTask loadTask = new LocationLoadTask(this, context, useOffline);
        // Single worker thread with a one-slot queue; calling shutdown right after submitting
        // still lets the queued task run, after which the thread ends.
        ThreadPoolExecutor poolExec = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(1, true));
        loadTask.executeOnExecutor(poolExec);
        poolExec.shutdown();
    }

    /**
     * Recursion reaches the topmost ancestor first, so outer nodes open before inner ones and the
     * node itself is expanded last.
     */
    public void expandToNode(AndroidTreeView treeView, TreeNode node)
    {
        if (node.getParent() != null)
        {
            expandToNode(treeView, node.getParent());
            treeView.expandNode(node.getParent());
        }
        treeView.expandNode(node);
    }

    /**
     * Walks the whole subtree depth-first; with expandSelectedOnly false every node is expanded,
     * otherwise only nodes whose isSelected is true.
     */
    public void expandSelected(AndroidTreeView treeView, TreeNode rootNode, boolean expandSelectedOnly)
    {
        if (!expandSelectedOnly || rootNode.isSelected())
            treeView.expandNode(rootNode);
        if (rootNode.getChildren() != null)
            for (TreeNode child : rootNode.getChildren())
                expandSelected(treeView, child, expandSelectedOnly);

    }

    private static class LocationLoadTask extends AsyncTask
    {
        public final Context context;
        public final boolean useOffline;
        public final LocationLoader callback;
        public Object[] result;

        public LocationLoadTask(LocationLoader callback, Context context, boolean useOffline)
        {
            this.callback = callback;
            this.context = context;
            this.useOffline = useOffline;
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            result = EpgManager.getInstance(context).buildPlaylistTree(useOffline);
            return null;
        }

        @Override
        public void onPostExecute(Object o)
        {
            callback.onLocationsLoaded(result);
        }
    }


    /**
     * Expects index 0 to hold the List of FileEntry roots and index 1 the List of names; both
     * casts are unchecked.
     */
    public void onLocationsLoaded(Object[] locations)
    {
        locationTree = (List<FileEntry>) locations[0];
        locationNames = (List<String>) locations[1];

        EpgManager.getInstance(context).notifyListeners(EVENT_LOCATIONS_LOADED, null);
    }

    /**
     * Returns the parent of the first entry whose path equals location, searching depth-first. A
     * match at the top level returns the parent argument itself, which may be null. The list and
     * every children list must be non-null here.
     */
    public final FileEntry findLocationIn(String location, FileEntry parent, List<FileEntry> list)
    {
        for (FileEntry entry : list)
        {
            if (entry.path.equals(location))
                return parent;

            FileEntry child = findLocationIn(location, entry, entry.children);
            if (child != null)
                return child;
        }

        return null;
    }

    public FileEntry findLocationByName(String name)
    {
        return findLocationInList(name, locationTree);
    }

    /**
     * Depth-first search that returns the first entry whose path equals location; a null list, or
     * a null children list, ends that branch with null.
     */
    public final FileEntry findLocationInList(String location, List<FileEntry> list)
    {
        if (list == null)
            return null;

        for (FileEntry entry : list)
        {
            if (entry.path.equals(location))
                return entry;

            FileEntry child = findLocationInList(location, entry.children);
            if (child != null)
                return child;
        }

        return null;
    }

    /**
     * Out-of-range positions, negatives included, are logged and yield an empty string instead of
     * throwing.
     */
    public String getLocationAt(int position)
    {
        if (locationNames.size() > position && position >= 0)
            return locationNames.get(position);
        else
        {
            EpgManager.log("getLocationAtPosition was empty for pos " + position, false, false, false);
            return "";
        }
    }

    /**
     * If the chosen location is the same entry as currentPath, addPath is returned as is.
     * Otherwise every occurrence of currentPath is replaced with addPath, the last character is
     * dropped, slashes become '>' and a leading '>' is removed. Example: currentPath "/media/",
     * addPath "Home/" and location "/media/movies/" give "Home/movies/", then "Home/movies", then
     * "Home>movies".
     */
    public String formatLocationPath(String addPath, String currentPath, int location)
    {
        String loc = getLocationAt(location);
        if (RecentList.sameEntry(currentPath, loc))
        {
            return addPath;
        }

        String pathRemove = currentPath;
        // An empty name, as returned for an out-of-range position, yields an empty string.
        if (loc.length() > 0)
        {
            if (loc.startsWith(pathRemove))
                loc = loc.replace(pathRemove, addPath).trim();

            // A remainder of one character, such as a lone '/', also yields an empty string.
            if (loc.length() > 1)
            {
                loc = loc.substring(0, loc.length() - 1);
                loc = loc.replace("/", ">").trim();
                if (loc.startsWith("> "))
                    loc = loc.substring(2);

                if (loc.startsWith(">"))
                    loc = loc.substring(1);
                loc = loc.trim();
            } else
            {
                return "";
            }

            return loc;
        }

        return "";

    }
}
