/*
 * Shows recordings in a paged view with a title indicator, plus a collapsible folder tree of
 * recording locations. onCreateView builds the pager, its adapter, the click listeners and a
 * LocationLoader, then registers the fragment with EpgManager; its property events later update
 * titles, toggle tree nodes or reload locations on the UI thread. Static fields keep the sort
 * mode, current page and a pending folder across fragment instances, so a recreated view opens on
 * the same page. buildTree turns loaded location entries into TreeNodes and swaps the top bar for
 * the tree, and closeTreeView swaps them back.
 */
package app.movies.adapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintConfig;
import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.listeners.Preferences;
import app.adapter.LocationLoader;
import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.listeners2.TimerEditFragment;
import app.model2.EpgEvent;
import app.model2.FileEntry;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolder;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoviesFragment extends DreamFragment implements PropertyChangeListener {

    /**
     * -1 means not loaded yet; onCreateView then reads it from the movie_sort preference, falling
     * back to 3, and onPageChanged overwrites it with the page index.
     */
    public static int sortMode = -1;
    /**
     * Static, so it outlives the fragment; pages 0 and 1 have no location, and page n from 2 on
     * maps to location n - 2 in buildTree.
     */
    public static int currentPage = 2;
    /**
     * onViewCreated consumes this once, clearing it before opening the detail view for
     * pendingFolder.
     */
    public static boolean pendingFolderOpen = false;
    public static EpgEvent pendingFolder = null;
    public TreeNode.TreeNodeClickListener nodeClickListener = new TreeClickListener(this);
    public TreeNode.TreeNodeLongClickListener nodeLongClickListener = new TreeLongClickListener(this);
    public View rootView;
    public ViewPager pager;
    /**
     * Page index to last auto refresh time in epoch milliseconds; it starts empty for each new
     * fragment instance, so the throttle does not carry over.
     */
    public Map<Integer, Long> lastRefreshTimes = new HashMap<>();
    public MoviePagerAdapter pagerAdapter = null;
    public LocationLoader locationTree;
    /**
     * True while the folder tree replaces the top container; buildTree skips and closeTreeView
     * acts only on this flag.
     */
    public boolean treeShown = false;
    /**
     * Set by addFolderNode to the node whose depth equals the current location's depth; buildTree
     * expands the tree toward it.
     */
    public TreeNode selectedNode;
    public String filesLabel;
    public String fileLabel;

    public TreeNode rootNode;
    public AndroidTreeView treeView;
    public View treeViewContent;

    public static MoviePagerAdapter getPagerAdapter(MoviesFragment fragment) {
        return fragment.pagerAdapter;
    }

    public static void setPagerAdapter(MoviesFragment fragment, MoviePagerAdapter adapter) {
        fragment.pagerAdapter = adapter;
    }

    public static ViewPager getPager(MoviesFragment fragment) {
        return fragment.pager;
    }

    public static LocationLoader getLocationTree(MoviesFragment fragment) {
        return fragment.locationTree;
    }

    public static void setLocationTree(MoviesFragment fragment, LocationLoader locationTree) {
        fragment.locationTree = locationTree;
    }

    public static AndroidTreeView getTreeView(MoviesFragment fragment) {
        return fragment.treeView;
    }

    public static View getRootView(MoviesFragment fragment) {
        return fragment.rootView;
    }

    public static String getFileLabel(MoviesFragment fragment) {
        return fragment.fileLabel;
    }

    public static String getFilesLabel(MoviesFragment fragment) {
        return fragment.filesLabel;
    }

    public static void closeTreeFor(MoviesFragment fragment) {
        fragment.closeTreeView();
    }

    public static void selectFirstPageFor(MoviesFragment fragment) {
        fragment.selectFirstPage();
    }

    @Override
    public int getViewMode() {
        return sortMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerActivity, Bundle savedInstanceState) {
        // Reset because a new layout is inflated below; a stale true would make buildTree skip on
        // a tree that is not shown.
        treeShown = false;

        rootView = inflater.inflate(R.layout.fragment_movie, containerActivity, false);

        filesLabel = mainActivity.getString(R.string.files);
        fileLabel = mainActivity.getString(R.string.file);

        // A font setup failure is only logged, so the rest of the view is still built.
        try {
            PrintConfig.initDefault(mainActivity.getAssets(), "fonts/material-icon-font.ttf");
        } catch (Exception e) {
            EpgManager.logError("Exception", e);
        }

        this.setPageIndicator((CustomTitlePageIndicator) rootView.findViewById(R.id.titles_movie));

        // Loaded only while the static is still -1; a missing value takes the default 3 and a
        // non-numeric one reaches the catch and also becomes 3.
        if (MoviesFragment.sortMode == -1) {
            try {
                String currentProfile = Preferences.getInstance(mainActivity).toProfileKey("movie_sort");
                MoviesFragment.sortMode = Integer.valueOf(Preferences.getInstance(mainActivity).getPrefs().getString(currentProfile, "3"));
            } catch (Exception e) {
                MoviesFragment.sortMode = 3;
            }
        }

        pager = rootView.findViewById(R.id.viewpager_movie);
        pagerAdapter = new MoviePagerAdapter(mainActivity, this);
        // Adapter and pager are moved to the remembered page before the indicator is bound, so the
        // indicator starts on that page.
        pagerAdapter.setCurrentItem(MoviesFragment.currentPage, false);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(MoviesFragment.currentPage);
        pageIndicator.setViewPager(pager);

        rootView.findViewById(R.id.icon_folder).setOnClickListener(new ReloadClickListener(this));

        pageIndicator.setOnPageChangeListener(new LocationPageListener(this));

        rootView.findViewById(R.id.icon_back).setOnClickListener(new CollapseClickListener(this));
        rootView.findViewById(R.id.icon_all).setOnClickListener(new UpdateClickListener(this));
        rootView.findViewById(R.id.textview_all).setOnClickListener(new RefreshPageClickListener(this));

        // The trash items
        rootView.findViewById(R.id.icon_trash).setOnClickListener(new ShowLocationClickListener(this));
        rootView.findViewById(R.id.textview_trash).setOnClickListener(new ShowTrashClickListener(this));

        // The manage items
        rootView.findViewById(R.id.icon_manage).setOnClickListener(new RecordingPathClickListener(this));
        rootView.findViewById(R.id.textview_manage).setOnClickListener(new RecordingDialogClickListener(this));

        EpgManager.getInstance(mainActivity).showHelpOnce(3, R.string.help_movie_locations, mainActivity);

        // buildTree reads this without a null check, so it has to be set before the tree can be
        // opened.
        locationTree = new LocationLoader(mainActivity, false);

        EpgManager.getInstance(mainActivity).addListener(this);

        updateTitles();

        // Auto refresh runs only when the profile's movie_update preference is on.
        String currentProfile = Preferences.getInstance(mainActivity).toProfileKey("movie_update");
        boolean update = Preferences.getInstance(mainActivity).getPrefs().getBoolean(currentProfile, false);
        if (update) {
            int currentItem = currentPage;
            Date oldDate = null;
            long time = new Date().getTime();
            boolean doRefresh = true;
            // Example: a page last refreshed at t ms refreshes again only once now exceeds t +
            // 300000; a page with no entry always refreshes.
            if (lastRefreshTimes.containsKey(currentPage)) {
                oldDate = new Date(lastRefreshTimes.get(currentItem));
            }

            // Refresh at most every 5 minutes per page
            if (oldDate != null && (time - oldDate.getTime() > 300000L)) {
                doRefresh = true;
            } else if (oldDate == null) {
                doRefresh = true;
            } else {
                doRefresh = false;
            }

            // Page 1 is never auto refreshed here, and no time is stored for it.
            if (doRefresh && currentItem != 1) {
                lastRefreshTimes.put(currentItem, time);

                EpgManager.log("REFRESH NEEDED", false, false, false);
                pagerAdapter.refreshPage(true);
            }
        }

        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed here and after state restore so the indicator matches the page the pager
        // shows.
        if (pageIndicator != null)
            pageIndicator.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // At most one pending action runs per view creation, in this priority: folder detail,
        // timer editor, auto timer editor; each flag is cleared before its action so it fires
        // once.
        if (pendingFolderOpen) {
            pendingFolderOpen = false;
            if (pendingFolder != null) {
                showDetailEpgView(mainActivity, pendingFolder, null, null, false, false);
            }
        } else if (TimerEditFragment.pendingFlag) {
            TimerEditFragment.pendingFlag = false;
            showTimerEditor(mainActivity, TimerEditFragment.addMode, TimerEditFragment.timer);
        } else if (AutoTimerEditFragment.isLoaded) {
            AutoTimerEditFragment.isLoaded = false;
            showAutoTimerEditor(mainActivity, AutoTimerEditFragment.settings, AutoTimerEditFragment.isReadOnly, false);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (pageIndicator != null)
            pageIndicator.refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // UI work for these events is posted with runOnUiThread, so they can be delivered from any
        // thread.
        if ("MOVIES_COUNT_REFRESHED".equals(evt.getPropertyName())) {
            updateTitles();
        } else if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            // ignored here
        } else if ("TREE_ARROW_CLICK".equals(evt.getPropertyName())) {
            mainActivity.runOnUiThread(new TreeToggleRunnable(this, evt));
        } else if ("LOCATIONS_ADDED".equals(evt.getPropertyName())) {
            // Reload locations
            locationTree = new LocationLoader(mainActivity, false);
            if (mainActivity != null)
                mainActivity.runOnUiThread(new ReloadRunnable(this));
        } else if ("LOCATIONS_CHANGED".equals(evt.getPropertyName())) {
            // Unlike LOCATIONS_ADDED, this keeps the current loader and only posts the setup step.
            if (mainActivity != null)
                mainActivity.runOnUiThread(new SetupRunnable(this));
        }
    }

    @Override
    public void reloadBouquet() {
        // Refreshes the current page directly, without the five minute check onCreateView applies.
        pagerAdapter.refreshPage(true);
    }

    public void selectSecondPage() {
        // The static page, the pager and the adapter all move to index 1, so a recreated fragment
        // reopens there; then the tree is closed.
        currentPage = 1;
        pager.setCurrentItem(1);
        pagerAdapter.setCurrentItem(1, false);
        closeTreeView();
    }

    /**
     * Does nothing unless the tree is shown; it shrinks the container to one 40 dp row, hides the
     * tree views and brings back the top container.
     */
    public final void closeTreeView() {
        if (treeShown) {
            ViewGroup.LayoutParams params = rootView.findViewById(R.id.treecontainer).getLayoutParams();
            params.height = EpgManager.dpToPx(40);

            rootView.findViewById(R.id.topcontainer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.treenavigation).setVisibility(View.GONE);
            rootView.findViewById(R.id.treecontainer).setVisibility(View.GONE);

            treeShown = false;
        }
    }

    public final void selectFirstPage() {
        // Same steps as selectSecondPage, for page 0.
        currentPage = 0;
        pager.setCurrentItem(0);
        pagerAdapter.setCurrentItem(0, false);
        closeTreeView();
    }

    public void updateTitles() {
        // Posted to the UI thread so EpgManager events can call it from any thread.
        mainActivity.runOnUiThread(new LocationSizeUpdater(this));
    }

    /**
     * Sizes the tree container to one 40 dp row per visible node, capped at content height / 1.5
     * (at least 100) and rounded down to whole rows. Example with 40 dp = 80 px and content height
     * 900: the cap is 600; 10 visible nodes give 800, so count becomes 600 / 80 = 7 and the height
     * 560. rootNode is set whenever buildTree sets treeShown.
     */
    public void adjustTreeHeight() {
        if (treeShown) {
            int maxHeight = (int) (EpgManager.getInstance(mainActivity).getContentHeight() / 1.5);
            if (maxHeight < 100)
                maxHeight = 100;
            int count = countExpandedNodes(rootNode.getChildren());
            int newHeight = count * EpgManager.dpToPx(40);
            if (newHeight >= maxHeight) {
                count = maxHeight / EpgManager.dpToPx(40);
                newHeight = EpgManager.dpToPx(40) * count;
            }

            ViewGroup.LayoutParams params = rootView.findViewById(R.id.treecontainer).getLayoutParams();
            params.height = newHeight;
        }
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public EpgEvent getSelectedEvent() {
        return pagerAdapter.currentEvent();
    }

    @Override
    public List<EpgEvent> getEvents() {
        return pagerAdapter.currentEvents();
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // The static sort mode takes the page index even when no reload follows.
        MoviesFragment.sortMode = pageIndex;
        // A reload happens only when the visible page is a MovieRecyclerViewAdapter whose static
        // sortMode differs from the new index, which avoids reloading on a repeated selection.
        if (pagerAdapter.currentPage() != null && pagerAdapter.currentPage() instanceof MovieRecyclerViewAdapter && MovieRecyclerViewAdapter.sortMode != pageIndex) {
            pagerAdapter.currentPage().setDayOffset(pageIndex);
            pagerAdapter.refreshPages(false);
        }
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.movies);
    }

    /**
     * Depth-first: true if any descendant, or else the entry itself, has depth equal to itemDepth;
     * an entry with no children matches only on its own depth.
     */
    public final boolean hasFolderWithId(FileEntry clickedItem, int itemDepth) {
        for (FileEntry child : clickedItem.children) {
            if (child.depth == itemDepth)
                return true;
            if (hasFolderWithId(child, itemDepth))
                return true;
        }
        return clickedItem.depth == itemDepth;
    }

    /**
     * Rebuilds the breadcrumb bar from a '>'-separated path, one white text view per segment with
     * an arrow icon between segments. Example: "A>B>C" gives A, arrow, B, arrow, C, with C bold;
     * text without '>' gives one item that is not bold.
     */
    public void updateBreadcrumb(String text, String name) {
        String[] strItems = text.split(">");
        LinearLayout lm = rootView.findViewById(R.id.folderContainer);
        int count = strItems.length;
        lm.removeAllViews();
        int z = 0;
        for (String item : strItems) {
            // Add separator
            if (z > 0) {
                // Side padding is converted from dp, while the top padding of 4 is passed as raw
                // pixels.
                int leftRight = EpgManager.dpToPx(4);
                PrintView pv = new PrintView(mainActivity);
                pv.setPadding(leftRight, 4, leftRight, 0);
                pv.setIconFont("fonts/material-icon-font.ttf");
                pv.setIconTextRes(R.string.ic_arrow_right);
                pv.setIconColor(getResources().getColor(R.color.white));
                pv.setIconSizeDp(20);
                lm.addView(pv);
            }
            TextView tv = new TextView(mainActivity);
            tv.setText(item);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setMaxLines(1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // The last segment gets the trash listener; each earlier segment gets a
            // LocationClickListener with name, count and its own index z.
            if (z == count - 1) {
                if (count > 1)
                    tv.setTypeface(null, Typeface.BOLD);

                // Last item
                tv.setOnClickListener(new TrashClickListener(this));
            } else {
                // Earlier items
                tv.setOnClickListener(new LocationClickListener(this, name, count, z));
            }
            lm.addView(tv);
            z++;
        }
        HorizontalScrollView hsv = rootView.findViewById(R.id.horizontalScrollViewButtons);
        // Posted to the view's queue so it runs after the views added above, not during this pass.
        hsv.post(new ScrollRightRunnable(this, hsv));
    }

    @Override
    public void finishAction() {
        pagerAdapter.resetCurrentPage();
    }

    /**
     * Counts visible rows: every node in the list plus, recursively, the children of each expanded
     * node; children under a collapsed node are not counted. Example: 3 top nodes, one expanded
     * with 2 children, gives 5.
     */
    public final int countExpandedNodes(List<TreeNode> children) {
        int counter = children.size();
        for (TreeNode node : children) {
            if (node.isExpanded())
                counter += countExpandedNodes(node.getChildren());
        }
        return counter;
    }

    /**
     * Recursively adds a TreeNode for currentNode under rootNode, then its children. The child
     * whose subtree holds a folder at parentDepth is added first, so the branch toward the current
     * location comes before its siblings. An entry whose path equals start shows rootTitle, other
     * top-level entries show their full path, and nested ones show their name.
     */
    public final void addFolderNode(FileEntry currentNode, TreeNode rootNode, View treecontainer, String start, String rootTitle, boolean root, int parentDepth) {

        String title = currentNode.getName();
        if (start.equals(currentNode.path)) {
            title = rootTitle;
        } else if (root) {
            title = currentNode.path;
        }

        FileEntry currentChild = null;
        int icon = R.string.ic_folder;
        // If several children contain that depth, the last one found wins.
        for (FileEntry child : currentNode.children) {
            if (hasFolderWithId(child, parentDepth)) {
                currentChild = child;
            }
        }
        // Icon priority: the expanded icon overrides the selected one, which overrides the plain
        // folder.
        if (currentNode.depth == parentDepth) {
            icon = R.string.ic_folder_sel;
        }
        if (currentNode.expanded) {
            icon = R.string.ic_support_folder;
        }

        IconTreeItemHolder.IconTreeItem treeItem = new IconTreeItemHolder.IconTreeItem(icon, currentNode.path, title, currentNode.depth, treecontainer, currentNode.expanded);
        TreeNode node = new TreeNode(treeItem);
        treeItem.setNode(node);
        rootNode.addChildren(node);
        if (currentChild != null) {
            addFolderNode(currentChild, node, treecontainer, start, rootTitle, false, parentDepth);
        }
        for (FileEntry child : currentNode.children) {
            // With no preferred child, equals(null) is false under the equals contract, so every
            // child is added here.
            if (!child.equals(currentChild))
                addFolderNode(child, node, treecontainer, start, rootTitle, false, parentDepth);
        }

        // Assigned after the children are added, so a match at this node overrides any match found
        // among its descendants.
        if (currentNode.depth == parentDepth) {
            selectedNode = node;
        }
    }

    /**
     * Does nothing while the tree is shown. Pages 0 and 1 keep parentDepth 0, and page n from 2 on
     * uses the depth of location n - 2. With loaded data, the old tree and container children are
     * removed, a new root is filled and a new AndroidTreeView is added; without data, rootNode is
     * cleared and the tree stays hidden.
     */
    public static void buildTree(MoviesFragment moviesFragment) {
        // Build tree
        if (!moviesFragment.treeShown) {
            int currentItem;
            currentItem = currentPage;

            FileEntry currentEntry = null;
            if (currentItem != 0 && currentItem != 1) {
                currentEntry = moviesFragment.locationTree.findLocationByName(moviesFragment.locationTree.getLocationAt(currentItem - 2));
            }

            int parentDepth = 0;
            if (currentEntry != null) {
                parentDepth = currentEntry.depth;
            }

            if (moviesFragment.locationTree.locationTree != null) {
                if (moviesFragment.treeView != null) {
                    moviesFragment.treeView.removeNode(moviesFragment.rootNode);
                    ((RelativeLayout) moviesFragment.rootView.findViewById(R.id.treecontainer)).removeAllViews();
                }
                View treecontainer = moviesFragment.rootView.findViewById(R.id.treecontainer);
                moviesFragment.rootNode = TreeNode.root();
                // Top-level entries whose path equals this directory are shown with the default
                // location title.
                String start = EpgManager.getInstance(mainActivity).getMovieDirectory(true);
                String startTitle = mainActivity.getString(R.string.location_default);
                for (FileEntry node : moviesFragment.locationTree.locationTree) {
                    moviesFragment.addFolderNode(node, moviesFragment.rootNode, treecontainer, start, startTitle, true, parentDepth);
                }

                moviesFragment.treeView = new AndroidTreeView(moviesFragment.getActivity(), moviesFragment.rootNode);
                moviesFragment.treeView.setDefaultAnimation(false);
                moviesFragment.treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                moviesFragment.treeView.setDefaultViewHolder(IconTreeItemHolder.class);
                moviesFragment.treeView.setDefaultNodeClickListener(moviesFragment.nodeClickListener);
                moviesFragment.treeView.setDefaultNodeLongClickListener(moviesFragment.nodeLongClickListener);
                // With auto toggle off, clicking a node does not expand or collapse it by itself.
                moviesFragment.treeView.setUseAutoToggle(false);
                moviesFragment.treeViewContent = moviesFragment.treeView.getView();
                ((RelativeLayout) moviesFragment.rootView.findViewById(R.id.treecontainer)).addView(moviesFragment.treeViewContent);
            } else {
                moviesFragment.rootNode = null;
            }
            if (moviesFragment.rootNode != null) {
                // Runs before adjustTreeHeight, so any expansion it makes is counted in the
                // height.
                if (moviesFragment.selectedNode != null) {
                    moviesFragment.locationTree.expandToNode(moviesFragment.treeView, moviesFragment.selectedNode);
                }

                // Set before adjustTreeHeight, which does nothing while treeShown is false.
                moviesFragment.treeShown = true;
                moviesFragment.adjustTreeHeight();

                moviesFragment.rootView.findViewById(R.id.topcontainer).setVisibility(View.GONE);
                moviesFragment.rootView.findViewById(R.id.treenavigation).setVisibility(View.VISIBLE);
                moviesFragment.rootView.findViewById(R.id.treecontainer).setVisibility(View.VISIBLE);
            }
        }
    }

}
