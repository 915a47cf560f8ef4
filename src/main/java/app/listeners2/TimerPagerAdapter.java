/*
 * Pages timer lists through tabs for finished, auto timer, default and disabled timers. The auto
 * timer tab is counted only while the profile preference check_autotimer is true, which is its
 * default, so there are 4 or 3 pages. The adapter registers with EpgManager and reacts to its
 * property events. It updates tab counts, clears cached list adapters, scrolls pages and posts the
 * refresh Runnables to the UI thread. bindView reuses list adapters from a static cache keyed by
 * page position, or builds a TimerAdapter or AutoTimerAdapter when none fits.
 */
package app.listeners2;

import app.listeners.Preferences;
import android.app.Activity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.MagazineCallbacks;
import app.epg.list.SimplePagerAdapter;
import app.model2.EpgEvent;
import app.tasks.AutotimerRefreshTask;
import app.tasks.BaseTask;
import app.tasks.MovieLinkAction;
import app.tasks.TaskManager;
import app.tasks.TimerRefreshAction;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dreamepg.ui.StatefulRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class TimerPagerAdapter extends SimplePagerAdapter implements PropertyChangeListener {
	// Share the current tab
	public static int selectedTab = -1;

	/**
	 * Shared by all instances and keyed by page position; clearCache removes one entry or all of
	 * them.
	 */
	public static final Map<Integer, RecyclerView.Adapter> adapterCache = new HashMap<>();

	/**
	 * The tab counts appear in the page titles. They are set from TIMER_COUNT_* events and
	 * restored from preferences in bindView.
	 */
	public int finishedCount = 0;
	public int timerCount = 0;
	public int disabledCount = 0;
	public int autoTimerCount = 0;

	public final TimerFragment timerFragment;
	/**
	 * Set once the page count is settled and read by isRefreshNeeded.
	 */
	public final boolean ready;

	public enum TimerTab {
		TIMER_DISABLED, TIMER_DEFAULT, TIMER_AUTOTIMER, TIMER_FINISHED
	}

	/**
	 * Constructor.
	 * 
	 * @param activity
	 * @param fragment
	 */
	public TimerPagerAdapter(Activity activity, TimerFragment fragment) {
		// With no tab chosen yet, the first page is the default timer list: index 2 when the auto
		// timer tab is shown, 1 otherwise, matching getTabIndex(TIMER_DEFAULT).
		super(activity, fragment, selectedTab < 0 ? (Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_autotimer"), true) ? 2 : 1) : selectedTab);
		timerFragment = fragment;

		Preferences appConfig = Preferences.peekInstance();
		String key = appConfig.toProfileKey("check_autotimer");
		// The pager is only notified when the page count differs from what the base class set.
		int pages = appConfig.getPrefs().getBoolean(key, true) ? 4 : 3;
		if (pages != pageCount) {
			pageCount = pages;
			notifyDataSetChanged();
		}
		this.ready = true;
		// From here on, propertyChange receives EpgManager events for this adapter.
		EpgManager.getInstance(activity).addListener(this);
	}

	/**
	 * Returns the fragment.
	 * 
	 * @param timerPagerAdapter
	 * @return
	 */
	public static TimerFragment getFragment(TimerPagerAdapter timerPagerAdapter) {
		return timerPagerAdapter.timerFragment;
	}

	@Override
	public int getCurrentItem() {
		// Returns the static tab rather than the base class index, so the choice is shared across
		// instances.
		return selectedTab;
	}

	@Override
	public void onPageSelected(int position) {
		// The event goes to all listeners; this adapter's own propertyChange ignores
		// TIMER_TAB_CHANGED.
		EpgManager.getInstance(activity).notifyListeners("TIMER_TAB_CHANGED", position);
	}

	@Override
	public void setCurrentIndex(int position) {
		// Both are set so the base class and the static shared tab stay in step.
		currentIndex = position;
		selectedTab = position;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// With check_autotimer false, index 1 is both the default and the auto timer tab. The
		// default test comes first, so that page is titled as the timer list.
		if (position == getTabIndex(TimerTab.TIMER_FINISHED)) {
			return activity.getString(R.string.finished) + " (" + this.finishedCount + ")";
		} else if (position == getTabIndex(TimerTab.TIMER_DEFAULT)) {
			return activity.getString(R.string.timerlist) + " (" + this.timerCount + ")";
		} else if (position == getTabIndex(TimerTab.TIMER_AUTOTIMER)) {
			return activity.getString(R.string.autotimer) + " (" + this.autoTimerCount + ")";
		} else if (position == getTabIndex(TimerTab.TIMER_DISABLED)) {
			return activity.getString(R.string.disabled_list) + " (" + this.disabledCount + ")";
		}

		// Any position outside the known tabs gets an empty title.
		return "";
	}

	@Override
	public void onRefresh() {
		// Notifies the pager only when toggling check_autotimer changed the page count between 4
		// and 3.
		boolean pagesChanged = false;
		Preferences appConfig = Preferences.peekInstance();
		String key = appConfig.toProfileKey("check_autotimer");
		int pages = appConfig.getPrefs().getBoolean(key, true) ? 4 : 3;
		if (pages != pageCount) {
			pageCount = pages;
			pagesChanged = true;
		}

		if (pagesChanged) {
			notifyDataSetChanged();
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Every event is ignored unless the timer fragment is the current one.
		if (timerFragment != null && timerFragment.isCurrentFragment()) {
			if ("AUTOTIMER_USE_CHANGED".equals(event.getPropertyName())) {
				refreshPage(true);
			} else if ("TIMER_TAB_CHANGED".equals(event.getPropertyName())) {
				// Nothing to do
				return;
			} else if ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "AUTOTIMER_DATA_AVAILABLE".equals(event.getPropertyName())) {
				// FinishRefreshTask updates the refresh state, refreshes the view and then
				// notifies listeners, all on the UI thread.
				activity.runOnUiThread(new FinishRefreshTask(this));
			} else if ("CLEAR_LIST_CACHE".equals(event.getPropertyName())) {
				// The value must read "Timer" followed by an underscore and an integer. For
				// example, "Timer_2" is cut after the first underscore to "2", which clears the
				// cache for position 2.
				if (event.getNewValue() != null && ((String) event.getNewValue()).startsWith("Timer")) {
					clearCache(Integer.valueOf(((String) event.getNewValue()).substring(((String) event.getNewValue()).indexOf("_") + 1)));
				}
			} else if ("TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName())) {
				// Only pages that are currently bound are scrolled; the tab index is passed as the
				// scroll position.
				if (pageAt(getTabIndex(TimerTab.TIMER_DEFAULT)) != null) {
					pageAt(getTabIndex(TimerTab.TIMER_DEFAULT)).scrollToPosition(getTabIndex(TimerTab.TIMER_DEFAULT));
				}
				if (pageAt(getTabIndex(TimerTab.TIMER_DISABLED)) != null) {
					pageAt(getTabIndex(TimerTab.TIMER_DISABLED)).scrollToPosition(getTabIndex(TimerTab.TIMER_DISABLED));
				}
			} else if ("AUTOTIMER_CONTENT_CHANGED".equals(event.getPropertyName())) {
				if (pageAt(getTabIndex(TimerTab.TIMER_AUTOTIMER)) != null) {
					pageAt(getTabIndex(TimerTab.TIMER_AUTOTIMER)).scrollToPosition(getTabIndex(TimerTab.TIMER_AUTOTIMER));
				}
			} else if ("TIMER_COUNT_DISABLED".equals(event.getPropertyName())) {
				// Each count is saved under a profile key so bindView can restore it when a page
				// is bound again.
				disabledCount = (Integer) event.getNewValue();
				Preferences.getInstance(activity).putProfileInt("last_count_disabled", disabledCount);
				timerFragment.refreshOnUiThread();
			} else if ("TIMER_COUNT_TIMER".equals(event.getPropertyName())) {
				timerCount = (Integer) event.getNewValue();
				Preferences.getInstance(activity).putProfileInt("last_count_timer", timerCount);
				timerFragment.refreshOnUiThread();
			} else if ("TIMER_COUNT_FINISHED".equals(event.getPropertyName())) {
				finishedCount = (Integer) event.getNewValue();
				Preferences.getInstance(activity).putProfileInt("last_count_finished", finishedCount);
				timerFragment.refreshOnUiThread();
			} else if ("TIMER_COUNT_AUTOTIMER".equals(event.getPropertyName())) {
				autoTimerCount = (Integer) event.getNewValue();
				Preferences.getInstance(activity).putProfileInt("last_count_autotimer", autoTimerCount);
				timerFragment.refreshOnUiThread();
			} else if ("TIMER_FINISHED_DELETED".equals(event.getPropertyName())) {
				if (pageAt(getTabIndex(TimerTab.TIMER_FINISHED)) != null) {
					pageAt(getTabIndex(TimerTab.TIMER_FINISHED)).scrollToPosition(getTabIndex(TimerTab.TIMER_FINISHED));
				}
			} else if ("AUTOTIMER_REMOVED".equals(event.getPropertyName())) {
				// All cached adapters are dropped before the auto timer page is scrolled on the UI
				// thread.
				clearCache(null);
				activity.runOnUiThread(new AutoTimerNotifyTask(this));
			} else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName())) {
				clearCache(null);

				// The current page and its neighbours, found by view ids selectedTab - 1 and
				// selectedTab + 1, have their adapters detached. With the cache cleared,
				// refreshView then builds new adapters under the new view settings.
				if (isActivityNamed(TimerFragment.class.getName())) {
					if (pager.findViewById(selectedTab - 1) != null) {
						((RecyclerView) pager.findViewById(selectedTab - 1)).setAdapter(null);
					}

					((RecyclerView) currentPageView()).setAdapter(null);

					if (pager.findViewById(selectedTab + 1) != null) {
						((RecyclerView) pager.findViewById(selectedTab + 1)).setAdapter(null);
					}

					refreshView(true, true);
				}
			} else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName())) {
				clearCache(null);
				// After a receiver switch, the caches are cleared and the view is then reloaded on
				// the UI thread through ReloadTask.
				activity.runOnUiThread(new ReloadTask(this));
			}
		}
	}

	/**
	 * Creates the adapter for a timer list page.
	 */
	public static RecyclerView.Adapter createAdapter(RecyclerView view, int position, int layoutId, boolean switchServices, Activity activity, DreamFragment fragment,
			String filter, int currentTab, String listName, boolean compact, BasePagerAdapter pagerAdapter, EpgEvent event) {
		// Timer pages are diffed by TimerDiffCallback. The other arguments go straight to the
		// TimerAdapter constructor.
		TimerDiffCallback diffCallback = new TimerDiffCallback();
		return new TimerAdapter(activity, layoutId, activity, fragment, view, filter, event, true, false, listName, currentTab, diffCallback, switchServices, compact, pagerAdapter, position);
	}

	/**
	 * @param view
	 * @param create
	 * @param position
	 */
	@Override
	public void bindView(View view, boolean create, int position, boolean switchServices) {
		// The counts for page titles are restored from profile preferences, with 0 when nothing
		// was saved yet.
		Preferences appConfig = Preferences.getInstance(activity);
		disabledCount = appConfig.getInt2("last_count_disabled", 0);
		timerCount = appConfig.getInt2("last_count_timer", 0);
		autoTimerCount = appConfig.getInt2("last_count_autotimer", 0);
		finishedCount = appConfig.getInt2("last_count_finished", 0);

		int layoutId = 0;
		boolean isAutoTimerList = false;
		// The auto timer layout is used only at position 1 while check_autotimer is true; every
		// other case uses the plain timer layout.
		if (position == getTabIndex(TimerTab.TIMER_AUTOTIMER)) {
			Preferences appConfig2 = Preferences.peekInstance();
			String key = appConfig2.toProfileKey("check_autotimer");
			if (appConfig2.getPrefs().getBoolean(key, true)) {
				layoutId = R.layout.listitem_autotimer;
				isAutoTimerList = true;
			} else {
				layoutId = R.layout.listitem_timer;
			}
		} else {
			layoutId = R.layout.listitem_timer;
		}

		RecyclerView recyclerView = (RecyclerView) view;
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		// A cached adapter is reused only when the view has none and create is false. Its
		// empty-list title view is then hidden.
		if (adapter == null && adapterCache.containsKey(position) && !create) {
			adapter = adapterCache.get(position);
			if (titleViews.get(position) != null) {
				titleViews.get(position).setVisibility(View.GONE);
			}
		}

		// A page whose list kind changed with check_autotimer gets a new adapter.
		if (adapter != null && !create && adapter instanceof AutoTimerAdapter == isAutoTimerList) {
			((StatefulRecyclerView) recyclerView).saveState();
			// On reuse, the saved scroll state is kept, the cursor is closed and the list is
			// refreshed from its first visible item. The cast follows the list kind tested above.
			if (!isAutoTimerList) {
				BaseEventAdapter configurableListAdapter = (TimerAdapter) adapter;
				configurableListAdapter.closeCursor();
				configurableListAdapter.refreshAtFirstVisible(null, null, switchServices);
			} else {
				BaseEventAdapter configurableListAdapter = (AutoTimerAdapter) adapter;
				configurableListAdapter.closeCursor();
				configurableListAdapter.refreshAtFirstVisible(null, null, switchServices);
			}
		} else {
			// New adapters are built here and cached under the page position, replacing any
			// earlier entry.
			if (!isAutoTimerList) {
				adapter = createAdapter(recyclerView, position, layoutId, switchServices, activity, timerFragment, null, TimerFragment.currentTab, "Timer", false, this, null);
			} else {
				AutoTimerDiffCallback diffCallback = new AutoTimerDiffCallback(this);
				adapter = new AutoTimerAdapter(activity, layoutId, activity, timerFragment, recyclerView, null, null, true, false, "AutoTimerList", TimerFragment.currentTab, diffCallback, this, position);
			}
			adapterCache.put(position, adapter);
		}

		// Every adapter here must implement MagazineCallbacks; the pages map is what pageAt reads.
		MagazineCallbacks baseEventAdapter = (MagazineCallbacks) adapter;
		pages.put(position, baseEventAdapter);

		// The layout manager is replaced on every bind, while the divider below is added only
		// once, so repeated binds of one view do not stack decorations.
		recyclerView.setLayoutManager(new StatefulLayoutManager(activity));
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(false);
		recyclerView.setItemAnimator(null);
		showActionPanel(view, pager);

		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
		}
	}

	/**
	 * Returns the tab index.
	 * 
	 * @param timerTab
	 * @return
	 */
	public static int getTabIndex(TimerTab timerTab) {
		// For example, with check_autotimer true the tabs are finished 0, auto timer 1, default 2
		// and disabled 3; with it false, they are finished 0, default 1 and disabled 2.
		int tabIndex = 0;
		switch (timerTab) {
			case TIMER_DISABLED:
				Preferences appConfig = Preferences.peekInstance();
				String key = appConfig.toProfileKey("check_autotimer");
				tabIndex = appConfig.getPrefs().getBoolean(key, true) ? 3 : 2;
				break;

			case TIMER_DEFAULT:
				Preferences appConfig2 = Preferences.peekInstance();
				String key2 = appConfig2.toProfileKey("check_autotimer");
				tabIndex = appConfig2.getPrefs().getBoolean(key2, true) ? 2 : 1;
				break;

			case TIMER_AUTOTIMER:
				// Fixed at 1 whether or not the auto timer tab is shown.
				tabIndex = 1;
				break;

			case TIMER_FINISHED:
				tabIndex = 0;
				break;
			default:
				break;
		}

		return tabIndex;
	}

	@Override
	public void refreshPage(boolean showProgress) {
		// Without showProgress nothing is queued. The auto timer refresh runs only when that tab
		// is enabled and selected; otherwise a timer refresh and a movie link task are queued.
		if (showProgress) {
			Preferences appConfig = Preferences.peekInstance();
			String key = appConfig.toProfileKey("check_autotimer");
			if (appConfig.getPrefs().getBoolean(key, true) && selectedTab == getTabIndex(TimerTab.TIMER_AUTOTIMER)) {
				TaskManager.getInstance(activity).addTask(new AutotimerRefreshTask("AutoTimer", BaseTask.TaskPriority.NORMAL, true));
			} else {
				TaskManager.getInstance(activity).addTask(new TimerRefreshAction("Timer Update", BaseTask.TaskPriority.NORMAL));
				TaskManager.getInstance(activity).addTask(new MovieLinkAction("Movie Link", BaseTask.TaskPriority.NORMAL, true, false, true));
			}
		}
	}

	@Override
	public boolean isRefreshNeeded() {
		// True from the end of the constructor on.
		return ready;
	}

	@Override
	public void clearCache(Integer position) {
		// The base class cache is cleared first, then the static adapter cache. A null position
		// clears every entry.
		super.clearCache(position);
		if (position != null) {
			adapterCache.remove(position);
		} else {
			adapterCache.clear();
		}
	}

	@Override
	public int getTitleViewId() {
		return R.id.textViewTimerEmpty;
	}

	@Override
	public int getContentViewId() {
		return R.id.ListViewTimer;
	}

	@Override
	public boolean shouldCreateAll() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_timer_view;
	}
}
