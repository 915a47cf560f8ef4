/*
 * Drives the movie browser's pages: page 0 is the trash, page 1 lists all movies, and each page
 * from 2 on shows one recording location from a RecentList. The adapter registers itself as a
 * listener on EpgManager, and propertyChange stores counts, locations and filter tags from
 * incoming events and triggers refreshes. bindView attaches one MovieRecyclerViewAdapter per page,
 * reusing those held in a static per-position cache that clearCache empties. The selected page is
 * kept in the static startPage, and refreshPage uses it to decide which directory TaskManager
 * reloads.
 */
package app.movies.adapter;

import android.app.Activity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.epg.list.MagazineCallbacks;
import app.epg.list.SimplePagerAdapter;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Rating;
import app.model2.RecentList;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.MovieLinkAction;
import app.tasks.MovieUpdateAction;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class MoviePagerAdapter extends SimplePagerAdapter implements PropertyChangeListener {

	/**
	 * Filled by MOVIES_COUNT_ALL; allLabel reads its stars field as the movie count and returns ""
	 * while it is still null.
	 */
	public Rating allCount = null;

	/**
	 * Static, so cached adapters outlive this pager instance and are shared by every
	 * MoviePagerAdapter; keyed by page position.
	 */
	public static final Map<Integer, RecyclerView.Adapter> adapterCache = new HashMap<Integer, RecyclerView.Adapter>();

	public Rating trashCount = null;

	public Rating defaultCount = null;

	/**
	 * Static selected page, starting at 2 (the first location page); setCurrentIndex updates it
	 * and getCurrentItem, getPageTitle and refreshPage read it.
	 */
	public static int startPage = 2;

	/**
	 * Page n (n >= 2) maps to items.get(n - 2).
	 */
	public RecentList locations = null;

	/**
	 * Keyed by Rating.votes from MOVIES_COUNT_OTHER; the label methods look up page position minus
	 * two, so page 3 reads key 1.
	 */
	public final Map<Integer, Rating> otherCounts = new HashMap<Integer, Rating>();

	public final MoviesFragment host;

	public MoviePagerAdapter(Activity activity, MoviesFragment recordingsFragmentPager) {
		super(activity, recordingsFragmentPager, startPage);
		this.host = recordingsFragmentPager;
		EpgManager.getInstance(activity).addListener(this);

		// Initially load latest locations list
		this.locations = EpgManager.getInstance(activity).loadLocations(true, false, null);
		// Sets pageCount from the locations just loaded, so the pager knows how many pages exist
		// before the first bind.
		this.onRefresh();

	}

	@Override
	public void bindView(View root, boolean rebind, int position, boolean refresh) {

		// Layout of the list items; the "all" page uses the search layout
		int layoutId = position == 1 ? R.layout.listitem_movie_search : R.layout.listitem_movie;

		View view = root;

		RecyclerView listView = (RecyclerView) view;

		RecyclerView.Adapter elv = listView.getAdapter();

		// Reuse a cached adapter if one exists
		if (elv == null && adapterCache.containsKey(position) && !rebind) {
			elv = adapterCache.get(position);

			if (titleViews.get(position) != null)
				titleViews.get(position).setVisibility(View.GONE);

		}

		// An existing adapter is refreshed in place: the scroll state is saved, its cursor closed,
		// and it requeries from the first visible item.
		if (elv != null && !rebind) {
			((StatefulRecyclerView) listView).saveState();

			MovieRecyclerViewAdapter adapter = (MovieRecyclerViewAdapter) elv;

			adapter.closeCursor();

			adapter.refreshAtFirstVisible((ServiceGroup) null, (Service2) null, refresh);
		} else {

			// The refresh flag is passed into createAdapter's rebind parameter; the new adapter
			// replaces any cache entry for this position.
			elv = createAdapter(listView, position, layoutId, refresh, activity, this.host, null, "Movies", true, false, null, this);
			adapterCache.put(position, (RecyclerView.Adapter) elv);
		}

		RecyclerView.Adapter adapter = elv;

		MagazineCallbacks delegate = (MagazineCallbacks) adapter;

		// Registering the adapter in pages is what lets currentPage and pageAt find it later.
		pages.put(Integer.valueOf(position), delegate);

		final StatefulLayoutManager linearLayoutManager = new StatefulLayoutManager(activity);

		listView.setLayoutManager(linearLayoutManager);
		listView.setAdapter((RecyclerView.Adapter) elv);
		listView.setHasFixedSize(false);
		// Removing the item animator turns off change animations when the list is requeried.
		listView.setItemAnimator(null);
		this.showActionPanel(view, pager);

		// This guard stops a second divider being stacked on each rebind of the same list.
		if (listView.getItemDecorationCount() == 0) {
			RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(listView.getContext(), DividerItemDecoration.VERTICAL);
			listView.addItemDecoration(itemDecoration);
		}

	}

	@Override
	public int getCurrentItem() {
		// Returns the static startPage, which setCurrentIndex keeps equal to currentIndex.
		return startPage;
	}

	/**
	 * With a count whose stars is 1 this gives "1 " plus singular, with 5 it gives "5 " plus
	 * plural, and with no count yet it gives "".
	 */
	public String trashLabel(String singular, String plural) {
		if (this.trashCount != null) {
			if (this.trashCount.stars == 1)
				return this.trashCount.stars + " " + singular;
			return this.trashCount.stars + " " + plural;
		}
		return "";
	}

	@Override
	public void setCurrentIndex(int pos) {
		currentIndex = pos;
		startPage = pos;
	}

	@Override
	public int getTitleViewId() {

		return R.id.textViewMovieEmpty;
	}

	@Override
	public int getContentViewId() {
		return R.id.ListViewMovies;
	}

	@Override
	public boolean shouldCreateAll() {

		return false;
	}

	/**
	 * Page 3 reads otherCounts key 1 and shows its score text plus " GB"; it returns "" if that
	 * key has no entry.
	 */
	public String otherSizeLabel(int location) {
		if (this.otherCounts.get(location - 2) != null)
			return this.otherCounts.get(location - 2).getScoreText() + " GB";
		return "";
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Any exception while building the title is swallowed and the title becomes "".
		try {

			String suffix = "";

			// Only the selected page gets the filter suffix, e.g. filter "news" turns its title
			// into title + " (news)".
			if (position == startPage) {
				if (this.currentPage() != null && this.currentPage() instanceof MovieRecyclerViewAdapter) {
					String filter = ((MovieRecyclerViewAdapter) this.currentPage()).locationFilter;
					if (filter != null && filter.length() > 0) {
						suffix = " (" + filter + ")";
					}
				}
			}

			if (position == 0) {
				String trash = activity.getString(R.string.trash);
				return trash + suffix;
			}

			if (position == 1) {
				String all = activity.getString(R.string.all);
				return all + suffix;
			}

			// Location titles are built only when position - 2 is inside the list; otherwise the
			// method falls through to "".
			if (this.locations != null && this.locations.items.size() > (position - 2)) {
				Preferences pref = Preferences.getInstance(this.activity);
				String key = pref.toProfileKey("check_shortpath");

				String label = null;

				// If the profile's check_shortpath is off, the movie directory is removed and the
				// rest is kept after the first slash: disk "/media/hdd/movie", item
				// "/media/hdd/movie/a/b/" gives "/a/b/", then "/a/b", then "a/b".
				if (!pref.getPrefs().getBoolean(key, true)) {
					String disk = EpgManager.getInstance(activity).getMovieDirectory(false);

					label = this.locations.items.get(position - 2).replace(disk, "").replace(disk + "/", "");

					if (label.endsWith("/"))
						label = label.substring(0, label.length() - 1);

					if (label.contains("/"))
						label = label.substring(label.indexOf("/") + 1);

				} else {
					// Short path mode keeps only the text after the last slash, so "a/b" becomes
					// "b".
					RecentList locations = this.locations;
					String location = RecentList.withTrailingSlash(locations.items.get(position - 2), false);
					locations = this.locations;
					label = locations.stripPrefix(location, EpgManager.getInstance(activity).getMovieDirectory(false), "");

					if (label.contains("/"))
						label = label.substring(label.lastIndexOf("/") + 1);
				}

				// A location equal to the movie directory itself strips down to nothing and is
				// shown with the default location string.
				if (label == null || label.trim().length() == 0) {
					label = activity.getString(R.string.location_default);
				}
				return label + suffix;
			}
		} catch (Exception e) {
		}

		return "";
	}

	@Override
	public void onRefresh() {
		// Two fixed pages (trash, all) plus one per location, or 3 when no locations are loaded;
		// notifyDataSetChanged runs only when the count actually changes.
		int newPages = 3;
		if (locations != null)
			newPages = this.locations.items.size() + 2;
		if (newPages != pageCount) {
			pageCount = newPages;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onPageSelected(int newIndex) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// Only process this if fragment is active
		if (this.host != null && this.host.isCurrentFragment()) {

			// Events that arrive while the fragment is not current are dropped, so counts sent
			// then are not stored. Each count event stores its Rating and then broadcasts
			// MOVIES_COUNT_REFRESHED.
			if ("MOVIE_DATA_AVAILABLE".equals(event.getPropertyName())) {
				activity.runOnUiThread(new PreloadNeighborsRunnable(this));
			} else if ("MOVIES_COUNT_ALL".equals(event.getPropertyName())) {
				this.allCount = (Rating) event.getNewValue();
				EpgManager.getInstance(activity).notifyListeners("MOVIES_COUNT_REFRESHED", null);
			} else if ("CLEAR_LIST_CACHE".equals(event.getPropertyName())) {
				// The value must be "Movies" + "_" + position, e.g. "Movies_3" clears page 3; a
				// non-numeric suffix makes Integer.valueOf throw out of propertyChange.
				if (event.getNewValue() != null && ((String) event.getNewValue()).startsWith("Movies")) {
					String position = ((String) event.getNewValue())
							.substring(((String) event.getNewValue()).indexOf("_") + 1);
					this.clearCache(Integer.valueOf(position));
				}
			} else if ("MOVIES_COUNT_DEFAULT".equals(event.getPropertyName())) {
				this.defaultCount = (Rating) event.getNewValue();
				EpgManager.getInstance(activity).notifyListeners("MOVIES_COUNT_REFRESHED", null);
			} else if ("MOVIES_COUNT_TRASH".equals(event.getPropertyName())) {
				this.trashCount = (Rating) event.getNewValue();
				EpgManager.getInstance(activity).notifyListeners("MOVIES_COUNT_REFRESHED", null);
			}

			else if ("MOVIES_COUNT_OTHER".equals(event.getPropertyName())) {
				this.otherCounts.put(((Rating) event.getNewValue()).votes, (Rating) event.getNewValue());
				EpgManager.getInstance(activity).notifyListeners("MOVIES_COUNT_REFRESHED", null);
			} else if ("LOCATIONS_DATA_AVAILABLE".equals(event.getPropertyName())) {
				this.locations = (RecentList) event.getNewValue();
				// The new list is stored at once, and the adapter refresh is posted with
				// runOnUiThread.
				activity.runOnUiThread(new AdapterRefreshRunnable(this));
			} else if ("MOVIE_FILTER_TAG".equals(event.getPropertyName())) {
				String tag = (String) event.getNewValue();

				if (this.currentPage() != null && this.currentPage() instanceof MovieRecyclerViewAdapter) {
					String currentTag = ((MovieRecyclerViewAdapter) this.currentPage()).locationFilter;

					boolean different = false;

					// Null-safe comparison: the tag counts as changed if exactly one side is null,
					// or if both are set and unequal.
					if ((currentTag == null && tag != null) || ((currentTag != null && tag == null)))
						different = true;

					if (!different && currentTag != null && tag != null) {
						different = !currentTag.equals(tag);
					}

					// Only the current page's filter changes; other pages keep their own
					// locationFilter.
					if (different) {
						((MovieRecyclerViewAdapter) this.currentPage()).locationFilter = tag;
						this.currentPage().scrollToPosition(startPage);
					}
				}

			} else if ("MOVIE_DELETED".equals(event.getPropertyName())) {
				if (this.currentPage() != null) {
					this.currentPage().scrollToPosition(startPage);

					if (this.pageAt(1) != null)
						this.pageAt(1).scrollToPosition(1);
				}

			} else if ("MOVIE_LOCATION_CURSOR_REFRESH".equals(event.getPropertyName())) {
				if (this.currentPage() != null)
					this.currentPage().scrollToPosition(startPage);

			} else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName())) {
				// After the static cache is emptied, the adapters on the current and neighbouring
				// page views are detached, so the next bind finds neither a list adapter nor a
				// cache entry and builds new ones.
				this.clearCache(null);
				if (this.isActivityNamed(MoviesFragment.class.getName())) {
					// Clear all cached adapters
					if (this.pager.findViewById(startPage - 1) != null)
						((RecyclerView) this.pager.findViewById(startPage - 1)).setAdapter(null);
					if (this.currentPageView() != null)
						((RecyclerView) this.currentPageView()).setAdapter(null);
					if (this.pager.findViewById(startPage + 1) != null)
						((RecyclerView) this.pager.findViewById(startPage + 1)).setAdapter(null);

					this.refreshView(true, true);
				}
			} else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName())) {

				// Switching receivers invalidates every cached page before the data reload is
				// posted to the UI thread.
				this.clearCache(null);
				Runnable reloadRunnable = new ReloadDataRunnable(this);
				activity.runOnUiThread(reloadRunnable);
			}

		}
	}

	public String defaultLabel(String singular, String plural) {
		if (this.defaultCount != null) {
			if (this.defaultCount.stars == 1)
				return this.defaultCount.stars + " " + singular;
			return this.defaultCount.stars + " " + plural;
		}
		return "";
	}

	/**
	 * Static factory that always builds a MovieRecyclerViewAdapter with isMovie true, preload
	 * false and a fresh MovieDiffCallback.
	 */
	public static RecyclerView.Adapter createAdapter(RecyclerView listView, int position, int layoutId,
			boolean rebind, Activity activity, DreamFragment frag, String title, String action, boolean useHeader,
			boolean outOfMemory, EpgEvent event, BasePagerAdapter host) {

		boolean preload = false;

		boolean isMovie = true;

		MovieDiffCallback diffCallback = new MovieDiffCallback();

		RecyclerView.Adapter adapter = new MovieRecyclerViewAdapter(activity, layoutId, activity, frag, listView, title,
				event, isMovie, preload, action, useHeader, diffCallback, rebind, outOfMemory, host, position);
		return adapter;
	}

	@Override
	public void setCurrentItem(int position, boolean forceReset) {
		EpgManager.log("BaseEPGPagerAdapter: setCurrentItem " + position, false, false, false);

		// A forced change to a different page resets scroll, stores the index and reloads if
		// needed; any other call only stores the index.
		if (forceReset && this.getCurrentItem() != position) {

			// Reset current page scroll
			this.resetCurrentPage();

			this.setCurrentIndex(position);
			this.onPageSelected(position);

			if (this.isRefreshNeeded())
				this.refreshPage(true);
		} else {
			this.setCurrentIndex(position);
		}

		// A page that has no items yet is also scrolled to the new position.
		if (this.currentPage() != null && this.currentPage().getCount() == 0) {
			this.currentPage().scrollToPosition(position);
		}
	}

	@Override
	public void refreshPage(final boolean reload) {
		if (reload) {
			// startPage picks the directory: 0 the trash dir, 1 all movies (null dir, flag true),
			// 2 the movie directory, 3 or more location startPage - 2 from a freshly loaded list,
			// skipped if out of range. On every reload, movie links are queued afterwards.
			if (startPage == 0) {
				String dir = EpgManager.getInstance(host.getMainActivity()).getTrashDir(true);

				TaskManager.getInstance(activity)
						.addTask(new MovieUpdateAction("Movie Update Trash", BaseTask.TaskPriority.NORMAL, dir, false));
			} else if (startPage == 1) {
				TaskManager.getInstance(activity)
						.addTask(new MovieUpdateAction("Movie Update All", BaseTask.TaskPriority.NORMAL, null, true));
			} else if (startPage == 2) {
				String dir = EpgManager.getInstance(host.getMainActivity()).getMovieDirectory(true);

				TaskManager.getInstance(activity)
						.addTask(new MovieUpdateAction("Movie Update " + dir, BaseTask.TaskPriority.NORMAL, dir, false));
			} else {

				RecentList locations = EpgManager.getInstance(host.getMainActivity()).loadLocations(true, false, null);

				if (locations.items.size() > startPage - 2) {
					String dir = locations.items.get(startPage - 2);
					// Execute reload of movies for given location
					TaskManager.getInstance(activity)
							.addTask(new MovieUpdateAction("Movie Update " + dir, BaseTask.TaskPriority.NORMAL, dir, false));
				}
			}

			// Reload movie links
			TaskManager.getInstance(activity)
					.addTask(new MovieLinkAction("Movie Link", BaseTask.TaskPriority.NORMAL, true, true, false));
		}
	}

	/**
	 * Same format as trashLabel, based on allCount.
	 */
	public String allLabel(String singular, String plural) {
		if (this.allCount != null) {
			if (this.allCount.stars == 1)
				return this.allCount.stars + " " + singular;
			return this.allCount.stars + " " + plural;
		}
		return "";
	}

	/**
	 * Same format as trashLabel, based on the otherCounts entry at location - 2.
	 */
	public String otherLabel(int location, String singular, String plural) {
		if (this.otherCounts.get(location - 2) != null) {
			if (this.otherCounts.get(Integer.valueOf(location - 2)).stars == 1)
				return this.otherCounts.get(location - 2).stars + " " + singular;
			return this.otherCounts.get(location - 2).stars + " " + plural;
		}
		return "";
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_movie_view;
	}

	@Override
	public void clearCache(Integer position) {
		// The base cache is cleared first, then the static adapter cache: one position, or all of
		// them when position is null.
		super.clearCache(position);
		if (position != null)
			adapterCache.remove(position);
		else
			adapterCache.clear();
	}
}
