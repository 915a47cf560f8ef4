/*
 * Serves as the abstract base for the app's EPG screens. It holds the selected bouquet and
 * service, pull-to-refresh control, per-list scroll memory, and the navigation to detail,
 * single-channel, timer and auto-timer screens. getBouquet and getService load the selection
 * lazily from profile preferences, and setBouquet and setService write it back, so on a fresh
 * fragment setBouquet has to run before setService. Static fields share the hosting activity, the
 * last pager list, saved scroll positions and a bouquet-reload flag across all instances. Screen
 * changes follow a pattern: run the subclass's finishAction, record history, update
 * MainActivity.currentFragment, then commit a back-stack transaction.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.listeners.Preferences;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerEditFragment;
import app.dialogs.TranscodingDialog;
import app.tasks.BaseTask;
import app.tasks.StreamFailedTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;
import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.model2.EpgEvent;
import app.model2.ServiceGroup;
import app.model2.Service2;
import app.ui.detail.EventDetailFragment;
import app.searchrequest.SearchRequestDetailFragment;
import app.searchrequest.SearchPager;
import app.ui.channels.BouquetDetailFragment;
import app.epg.list.BasePagerAdapter;
import app.epg.list.MagazineCallbacks;
import app.epg.list.PagerHost;
import app.epg.single.EpgSingleFragment;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerEditFragment;
import app.listeners2.TimerItem;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the content view, the selected event, the title, the event list, bouquet
 * reloading and finishAction; the stream, zap and external-search actions below end by calling
 * finishAction.
 */
public abstract class DreamFragment extends Fragment {
	/**
	 * Last pager list remembered by getListAdapter. Because it is static, a fragment whose pager
	 * has no current page gets whatever list any instance stored last, or null before the first
	 * one.
	 */
	public static MagazineCallbacks fallbackListAdapter;
	/**
	 * Hosting activity shared by all instances; many methods here dereference it without a check,
	 * so it has to be set before they run.
	 */
	public static MainActivity mainActivity;
	/**
	 * Saved first-visible positions keyed as list view id, underscore, key text; for example list
	 * id 42 with key "Mon" gives "42_Mon". Being static, entries outlive the views and fragment
	 * instances that wrote them.
	 */
	public static final Map<String, Integer> scrollPositions = new HashMap<>();
	/**
	 * When set, the next getBouquet call re-reads the stored bouquet; since the flag is static,
	 * the first instance to call getBouquet clears it for all others.
	 */
	public static boolean reloadBouquet;
	public CustomTitlePageIndicator pageIndicator;
	public ServiceGroup bouquet;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * Cast to BasePagerAdapter for every current-page lookup in this class, so any PagerHost
	 * assigned here has to be one.
	 */
	public PagerHost page;
	/**
	 * Cached check_swiperefresh preference, where null means not read yet; isCheckSwipeRefresh
	 * reads the preference only while this is null, so later changes do not reach an instance that
	 * has already cached it.
	 */
	public Boolean checkSwipeRefresh = null;
	public FloatingActionButton fab;
	public Service2 service;
	public static CustomTitlePageIndicator getPageIndicator(final DreamFragment fragment) {
		return fragment.pageIndicator;
	}
	public static SwipeRefreshLayout getSwipeRefresh(final DreamFragment fragment) {
		return fragment.swipeRefresh;
	}
	/**
	 * With forceUpdate the user confirms first: the bouquet's name3 is filled into the
	 * update_bq_msg pattern through MessageFormat, so apostrophes in that string act as quoting.
	 * The yes, no and dismiss handlers each receive this fragment. Without forceUpdate the
	 * subclass's reloadBouquet runs at once, and when getBouquet yields null nothing happens at
	 * all.
	 */
	public void confirmBouquetUpdate(final boolean forceUpdate) {
		if (forceUpdate) {
			final ServiceGroup currentBouquet = this.getBouquet();
			if (currentBouquet != null) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, EpgManager.getInstance(mainActivity).getAlertDialogTheme());
				builder.setTitle(R.string.update_bq_title);
				builder.setMessage(MessageFormat.format(this.getString(R.string.update_bq_msg), currentBouquet.name3));
				builder.setPositiveButton(R.string.yes, new ServiceRestartListener(this, currentBouquet));
				builder.setNegativeButton(R.string.no, new StopServiceListener(this));
				builder.setOnDismissListener(new DismissListener(this));
				// Any failure while creating or showing the dialog is swallowed, so the caller
				// continues without a prompt.
				try {
					final Dialog dialog = builder.create();
					dialog.show();
				} catch (final Exception e) {
					// unable to display
				}
			}
		} else
			reloadBouquet();
	}
	/**
	 * Prefers the pager's current page and records it in the static fallback. When there is no
	 * pager or no current page, it returns that fallback, which may be null or may have been
	 * stored by another instance.
	 */
	public MagazineCallbacks getListAdapter(EpgEvent event) {
		if (page != null && ((BasePagerAdapter) page).currentPage() != null) {
			EpgManager.log("getUsedListAdapter for pageIndex " + page.getCurrentItem(), false, false, false);
			fallbackListAdapter = ((BasePagerAdapter) page).currentPage();
			
			return ((BasePagerAdapter) page).currentPage();
		}

		EpgManager.log("!!! getUsedListAdapter fallbackListAdapter " + (fallbackListAdapter != null && fallbackListAdapter.getListView() != null ? fallbackListAdapter.getListView().getId() : "null") + " " + (page != null ? page.getCurrentItem() : ""), false, false, false);
		
		return fallbackListAdapter;
	}
	/**
	 * Refresh is enabled only when the caller allows it and the check_swiperefresh preference
	 * (default true) is on. Enabling while the spinner still runs stops the spinner first.
	 */
	public void setRefreshEnabled(boolean refreshPossible, String loc) {
		if (swipeRefresh != null) {
			if (refreshPossible && isCheckSwipeRefresh() && swipeRefresh != null && swipeRefresh.isRefreshing())
				stopSwipeRefresh();

			swipeRefresh.setEnabled(refreshPossible && isCheckSwipeRefresh());
		}
	}
	/**
	 * Answers true unless the activity's current page is of another class than this one.
	 * EventDetailFragment always counts as current, and with no activity or no current page the
	 * answer is also true. Classes are compared by exact name, so a subclass of the current page's
	 * class is not current.
	 */
	public boolean isCurrentFragment() {
		boolean isCurrentFragment = true;
		if (mainActivity != null && mainActivity instanceof MainActivity && ((MainActivity) mainActivity).getCurrentPage() != null && ((MainActivity) mainActivity).getCurrentPage().getClass() != null) {
			((MainActivity) mainActivity).getCurrentPage().getClass().getName();
			if (!((MainActivity) mainActivity).getCurrentPage().getClass().getName()
					.equals(this.getClass().getName()) && !(this instanceof EventDetailFragment))
				isCurrentFragment = false;
		}
		return isCurrentFragment;
	}
	public abstract View getContentView();
	public void stopSwipeRefresh() {
		if (this.swipeRefresh != null)
			this.swipeRefresh.setRefreshing(false);
	}
	/**
	 * Looks the layout up inside getContentView rather than using the swipeRefresh field, so it
	 * does not depend on setupScrollListeners having run; it does nothing without a content view
	 * or a swiperefresh child.
	 */
	public void startRefreshing() {
		if (this.getContentView() != null) {
			final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) this.getContentView().findViewById(R.id.swiperefresh);
			if (swipeRefresh != null)
				swipeRefresh.setRefreshing(true);
		}
	}
	public void onListChanged(List<String> oldList, List<String> newList, int mode) {
		// Override when necessary
	}
	/**
	 * Pushes the screen being left onto MainActivity.fragmentStack: the activity's current
	 * fragment, or thisFragment when none is current. Callers assign MainActivity.currentFragment
	 * only after this call, and that order has to stay.
	 */
	public void addToHistory(DreamFragment newFragment, DreamFragment currentFragment, DreamFragment thisFragment) {
		if (currentFragment == null) {
			MainActivity.fragmentStack.add(thisFragment);
		} else
			MainActivity.fragmentStack.add(currentFragment);

	}
	/**
	 * Persists the bouquet's service reference under the profile key active_bq, which getBouquet
	 * reads back whenever no bouquet is cached; a null argument throws on name3.
	 */
	public void setBouquet(final ServiceGroup currentBouquet) {
		this.bouquet = currentBouquet;
		String message = "Setting selected bouquet to: " + currentBouquet.name3 + "/" + currentBouquet.getServiceRef();
		Preferences.getInstance(DreamFragment.mainActivity).putProfileString("active_bq", currentBouquet.getServiceRef());
	}
	/**
	 * Clears only the cached fields and leaves the stored preferences, so the next getBouquet and
	 * getService calls load the saved selection again.
	 */
	public void resetSelection() {
		String message = "Resetting bouquet and service for " + this.getClass().getSimpleName();
		this.bouquet = null;
		this.service = null;
	}
	/**
	 * The preference key is the bouquet reference followed by "_active_svc", and null removes it
	 * so getService falls back to the bouquet's first service. getBouquet runs after the field is
	 * assigned, and if it has to load a bouquet it clears service again, which is why a fresh
	 * fragment needs setBouquet first.
	 */
	public void setService(final Service2 currentService) {
		this.service = currentService;
		if (currentService == null) {
			Preferences.getInstance(DreamFragment.mainActivity).removeProfileKey(this.getBouquet().getServiceRef() + "_active_svc");
		} else {
			String message = "Setting selected service to: " + currentService.serviceName + "/" + currentService.getServiceRef();
			Preferences.getInstance(DreamFragment.mainActivity).putProfileString(this.getBouquet().getServiceRef() + "_active_svc", currentService.getServiceRef());

		}
	}
	/**
	 * Overwrites any earlier position for the same list and key; squareAt is stored as given,
	 * including -1.
	 */
	public void putScrollPosition(int listResId, int squareAt, String bouquetId) {
		final String key = (listResId + "_" + bouquetId);
		scrollPositions.put(key, squareAt);
	}
	/**
	 * Scrolls the list to the position saved for it under key, when there is one.
	 */
	public void restoreSelection(ListView listView, String key) {
		// A missing entry yields -1, which the check skips. The refresh state is recomputed either
		// way, because the jump can move the list away from its top.
		final int pos = this.getScrollPosition(listView.getId(), key);
		if (pos >= 0)
			listView.setSelectionFromTop(pos, 0);
		this.updateRefreshState(listView);
	}
	public void removeScrollPosition(int listResId) {
		scrollPositions.remove(Integer.valueOf(listResId));
	}
	/**
	 * Ignores views whose id is below zero, such as View.NO_ID. A RecyclerView is assumed to use a
	 * LinearLayoutManager; its first completely visible item can be -1 when no item fits fully,
	 * and that value is saved as is. Other view types are not recorded.
	 */
	@SuppressLint("ResourceType") public void saveScrollPosition(View renderedPage, String bouquetId) {
		if (renderedPage != null && renderedPage.getId() >= 0) {

			if (renderedPage instanceof ListView)
				this.putScrollPosition(renderedPage.getId(), ((ListView) renderedPage).getFirstVisiblePosition(), bouquetId);
			else if (renderedPage instanceof RecyclerView)
				this.putScrollPosition(renderedPage.getId(), ((LinearLayoutManager) ((RecyclerView) renderedPage).getLayoutManager()).findFirstCompletelyVisibleItemPosition(), bouquetId);
		}
	}
	/**
	 * Callers treat any result below zero as "nothing saved", which RecyclerView.NO_POSITION (-1)
	 * satisfies.
	 */
	public int getScrollPosition(int listResId, String bouquetId) {
		final String key = listResId + "_" + bouquetId;
		if (scrollPositions.containsKey(key))
			return scrollPositions.get(key);

		return RecyclerView.NO_POSITION;
	}
	/**
	 * Null in gives null out. Case-insensitively removes "Extended Cut" and a file extension .mp4,
	 * .mkv, .mov or .avi at the end. Also drops parentheses and dots and turns underscores into spaces. For example,
	 * "My_Film (Extended Cut).mkv" becomes "My Film " with a trailing space.
	 */
	public final String normalizeTitle(String title) {
		return title != null ? title.replaceAll("(?i)" + "Extended Cut", "").replace("(", "").replace(")", "").replace("_", " ").replaceAll("(?i)\\.(mp4|mkv|mov|avi)$", "").replace(".", "") : null;
	}
	public int getViewMode() { return 0; }
	/**
	 * Tablet mode needs a screen diagonal of at least 7 inches, so a 6.9-inch screen stays in
	 * phone mode; the indicator must not be null.
	 */
	public void setPageIndicator(final CustomTitlePageIndicator indicator) {
		this.pageIndicator = indicator;
		this.pageIndicator.setTablet(EpgManager.getInstance(mainActivity).getScreenSizeInch(mainActivity) >= 7.0);
	}
	public PagerHost getPage() {
		return page;
	}
	/**
	 * Returns a new list of the same size and order, with each event replaced by its timer's
	 * record when one exists; the input list itself is not modified.
	 */
	public List<EpgEvent> mapTimerEvents(List<EpgEvent> events) {
		final ArrayList<EpgEvent> newEvents = new ArrayList<>();
		for (EpgEvent event : events) {
			newEvents.add(this.findTimerEvent(event));
		}
		return newEvents;
	}
	/**
	 * Looks up a matching timer through EpgManager and returns the event itself when there is
	 * none. The fallback log line calls getBouquet, which may load the stored bouquet as a side
	 * effect.
	 */
	public EpgEvent findTimerEvent(EpgEvent event) {
		TimerItem timer = EpgManager.getInstance(mainActivity).findTimerForEvent(event);
		if (timer != null)
			return timer.toRecord();
		else {
			EpgManager.log("Fallback because no timer event was found for: " + getBouquet().name3, false, false, false);
			return event;
		}
	}

	/**
	 * Acts only on real scrolls (dy not zero) of the pager's current page, matched by view id.
	 * Refresh and the header are on only when the list is idle and cannot scroll further up; a
	 * drag with dy 12, for example, hides the header and disables refresh.
	 */
	public void updateOverlayVisibility(int scrollState, int dy, View recyclerView, View headerView) {
		if (dy != 0 && this.page != null) {
			final View currentView = ((BasePagerAdapter) this.page).currentPageView();
			if (currentView != null && recyclerView.getId() == currentView.getId()) {
				if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
					this.setRefreshEnabled(true, "G");
					if (headerView != null)
						headerView.setVisibility(View.VISIBLE);

				} else {
					this.setRefreshEnabled(false, "H");
					if (headerView != null)
						headerView.setVisibility(View.GONE);

				}
			}
		}
	}
	/**
	 * Stores the swiperefresh found under view, and attaches listeners only when one exists. A
	 * RecyclerView listener is added alongside existing ones, while ListView.setOnScrollListener
	 * replaces any earlier listener. The page-change listener is added to viewPager with the same
	 * list view.
	 */
	public void setupScrollListeners(View view, View recyclerView, ViewPager viewPager, View headerView) {
		if (view != null) {
			this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

			if (this.swipeRefresh != null) {
				this.swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
			}

			if (this.swipeRefresh != null) {
				if (recyclerView instanceof RecyclerView)
					((RecyclerView) recyclerView).addOnScrollListener(new RecyclerScrollListener(this, recyclerView, headerView));

				if (recyclerView instanceof ListView)
					((ListView) recyclerView).setOnScrollListener(new AbsListScrollListener(this, recyclerView, headerView));

			}

			if (viewPager != null && this.swipeRefresh != null) 
				viewPager.addOnPageChangeListener(new PageChangeListener(this, recyclerView));
		}
	}
	/**
	 * Enables refresh only for the pager's current page and only at its top: the view cannot
	 * scroll up and its first visible position is 0 or less, so a position of 3 disables it. Views
	 * that are not the current page leave the state untouched.
	 */
	public void updateRefreshState(View renderedView) {
		if (this.swipeRefresh != null && renderedView != null && this.page != null) {
			final View currentView = ((BasePagerAdapter) this.page).currentPageView();
			if (currentView != null && renderedView.getId() == currentView.getId()) {
				this.setRefreshEnabled(!renderedView.canScrollVertically(-1) && EpgManager.getDefaultInstance().getFirstVisiblePosition2(renderedView) <= 0, "I");
			}
		}
	}
	/**
	 * With transcoding enabled and transcoding_behaviour equal to 1, a TranscodingDialog asks the
	 * user. Otherwise a high-priority stream task is queued, carrying whether transcoding is on.
	 * Both paths pass the selected event's imageUrl and display name, and finishAction runs even
	 * when no event is selected.
	 */
	public void streamService() {
		if (this.getSelectedEvent() != null) {
			String path = this.getSelectedEvent().imageUrl;
			String pathWeb = this.getSelectedEvent().getDisplayName();
			this.getSelectedEvent().getServiceRef();

			// Check for transcoding
			Preferences config = Preferences.getInstance(mainActivity);
			String key = config.toProfileKey("transcoding_enabled");
			boolean enableTranscoding = config.getPrefs().getBoolean(key, false);
			if (enableTranscoding && Preferences.getInstance(mainActivity).getInt2("transcoding_behaviour", 0) == 1) {
				TranscodingDialog dialog = new TranscodingDialog();
				dialog.activity = mainActivity;
				dialog.pendingPath = path;
				dialog.name = pathWeb;
				dialog.channelList = this.getSelectedEvent();
				try {
					dialog.show(mainActivity.getFragmentManager(), "fragment_transcoding_dialog");
				} catch (Exception e) {
					// Do nothing
				}
			} else {
				if (enableTranscoding) {
					TaskManager.getInstance(mainActivity).addTask(new StreamFailedTask("Stream file", BaseTask.TaskPriority.HIGH, path, true, pathWeb, this.getSelectedEvent()));
				} else {
					TaskManager.getInstance(mainActivity).addTask(new StreamFailedTask("Stream file", BaseTask.TaskPriority.HIGH, path, false, pathWeb, this.getSelectedEvent()));
				}
			}
		}
		this.finishAction();
	}

	/**
	 * An EpgSingleFragment zaps to its own service, which can be null when the bouquet has no
	 * services. Other screens zap to the selected event's service and queue nothing without a
	 * selection. In both branches the task label comes from getService, not from the event.
	 */
	public void zapToChannel() {
		if (this instanceof EpgSingleFragment) {
			TaskManager.getInstance(mainActivity).addTask(new ZapAction("Zap to " + (this.getService() != null ? this.getService().serviceName : ""), BaseTask.TaskPriority.HIGH, this.getService()));
		} else {
			if (this.getSelectedEvent() != null) {
				TaskManager.getInstance(mainActivity).addTask(new ZapAction("Zap to " + (this.getService() != null ? this.getService().serviceName : ""), BaseTask.TaskPriority.HIGH, this.getSelectedEvent().toService()));
			}
		}
		this.finishAction();
	}
	/**
	 * Zaps like zapToChannel, with the same service choice. finishAction runs in every case.
	 */
	public void tuneToService() {
		if (this instanceof EpgSingleFragment) {
			TaskManager.getInstance(mainActivity).addTask(new ZapAction("Zap to " + (this.getService() != null ? this.getService().serviceName : ""), BaseTask.TaskPriority.HIGH, this.getService()));
		} else {
			if (this.getSelectedEvent() != null) {
				// Unlike zapToChannel, the label here is built from the event's getEventUrl.
				TaskManager.getInstance(mainActivity).addTask(new ZapAction("Zap to " + this.getSelectedEvent().getEventUrl(), BaseTask.TaskPriority.HIGH, this.getSelectedEvent().toService()));
			}
		}
		this.finishAction();
	}
	public void onPageChanged(int page) {}
	/**
	 * appOption "0" (the default) uses an installed IMDb app, "1" the desktop site, and any other
	 * value the mobile site; isVersionGroupA forces "1". The app path searches the normalized full
	 * display name, while the web path uses the URL-encoded title with the episode code stripped
	 * but not normalized.
	 */
	public void openImdb() {
		if (this.getSelectedEvent() != null) {
			Preferences config = Preferences.peekInstance();
			String key = config.toProfileKey("imdb_app");
			String appOption = config.getPrefs().getString(key, "0");

			if (EpgManager.getInstance(mainActivity).isVersionGroupA())
				appOption = "1";

			String title = EpgManager.stripEpisodeCode(this.getSelectedEvent().getDisplayName());

			if ("0".equals(appOption)) {
				// Tries the standard package first, then the kindle one, both with the same imdb:
				// search URI; with neither installed a notice dialog appears.
				if (EpgManager.getInstance(mainActivity).isPackageInstalled("com.imdb.mobile")) {
					Uri uri = Uri.parse("imdb:///find?s=tt&q=" + normalizeTitle(this.getSelectedEvent().getDisplayName()));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mainActivity.startActivity(intent);
				} else if (EpgManager.getInstance(mainActivity).isPackageInstalled("com.imdb.mobile.kindle")) {
					Uri uri = Uri.parse("imdb:///find?s=tt&q=" + normalizeTitle(this.getSelectedEvent().getDisplayName()));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mainActivity.startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, EpgManager.getInstance(mainActivity).getAlertDialogTheme());
					builder.setTitle(R.string.app_not_installed_title);
					builder.setMessage(R.string.app_not_installed_imdb);
					builder.setPositiveButton(R.string.close, null);

					Dialog dialog = builder.create();
					try {
						dialog.show();
					} catch (Exception e) {
						// Do nothing
					}
				}
			} else {
				String baseUrl = "1".equals(appOption) ? "http://www.imdb.com/find?q=" : "http://m.imdb.com/find?q=";
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + Enigma2Client.urlEncode(title)));
					mainActivity.startActivity(intent);
				} catch (Exception e) {
					// Do nothing
				}
			}
		}
		this.finishAction();
	}
	/**
	 * An installed package is not enough: queryIntentActivities has to find a handler for the
	 * search action before it starts, and if none is found the call ends silently. Without the
	 * package, a dialog offers a Google Play button through SeriesMatePlayListener.
	 */
	public void openSeriesMate() {
		if (this.getSelectedEvent() != null) {
			String title = EpgManager.stripEpisodeCode(this.getSelectedEvent().getDisplayName());
			if (EpgManager.getInstance(mainActivity).isPackageInstalled("com.tgomews.seriesmate")) {
				Intent intent = new Intent("com.seriesmate.action.SEARCH");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("query", normalizeTitle(title));

				boolean isIntentSafe = mainActivity.getPackageManager().queryIntentActivities(intent, 0).size() > 0;

				if (isIntentSafe) {
					mainActivity.startActivity(intent);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, EpgManager.getInstance(mainActivity).getAlertDialogTheme());
				builder.setTitle(R.string.app_not_installed_title);
				builder.setMessage(R.string.app_not_installed_seriesmate);
				builder.setPositiveButton(R.string.close, null);
				builder.setNeutralButton("Google Play", new SeriesMatePlayListener(this));

				Dialog dialog = builder.create();
				try {
					dialog.show();
				} catch (Exception e) {
					// Do nothing
				}
			}
		}
		this.finishAction();
	}
	/**
	 * Same flow as openSeriesMate, accepting either the pro or the lite package and offering the
	 * Play button through MovieMatePlayListener.
	 */
	public void openMovieMate() {
		if (this.getSelectedEvent() != null) {
			String title = EpgManager.stripEpisodeCode(this.getSelectedEvent().getDisplayName());
			if (EpgManager.getInstance(mainActivity).isPackageInstalled("com.moviematepro") || EpgManager.getInstance(mainActivity).isPackageInstalled("com.moviematelite")) {
				Intent intent = new Intent("com.moviemate.action.SEARCH");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("query", normalizeTitle(title));

				boolean isIntentSafe = mainActivity.getPackageManager().queryIntentActivities(intent, 0).size() > 0;

				if (isIntentSafe) {
					mainActivity.startActivity(intent);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, EpgManager.getInstance(mainActivity).getAlertDialogTheme());
				builder.setTitle(R.string.app_not_installed_title);
				builder.setMessage(R.string.app_not_installed_moviemate);
				builder.setPositiveButton(R.string.close, null);
				builder.setNeutralButton("Google Play", new MovieMatePlayListener(this));

				Dialog dialog = builder.create();
				try {
					dialog.show();
				} catch (Exception e) {
					// Do nothing
				}
			}
		}
		this.finishAction();
	}
	/**
	 * The query is the normalized title plus " Trailer"; for example, normalizeTitle turns "Film
	 * (Extended Cut)" into "Film ", giving "Film  Trailer" with two spaces. Option values work as
	 * in openImdb, with isVersionGroupA forcing the desktop site. A null title skips everything
	 * except finishAction.
	 */
	public void openYoutube() {
		if (this.getSelectedEvent() != null) {
			// Check if Youtube app is available
			Preferences config = Preferences.peekInstance();
			String key = config.toProfileKey("youtube_app");
			String appOption = config.getPrefs().getString(key, "0");

			if (EpgManager.getInstance(mainActivity).isVersionGroupA())
				appOption = "1";

			String title = EpgManager.stripEpisodeCode(this.getSelectedEvent().getDisplayName());

			if (title != null) {
				title = normalizeTitle(title);
				title += " Trailer";

				if ("0".equals(appOption)) {
					Dialog dialog = null;
					try {
						// Either package counts as installed, yet the intent is pinned to the
						// Google package. Any exception in this block, such as no activity for
						// that package, falls through to the mobile web search.
						if (EpgManager.getInstance(mainActivity).isPackageInstalled("com.google.android.youtube") || EpgManager.getInstance(mainActivity).isPackageInstalled("com.amazon.youtube_apk")) {
							Intent intent = new Intent(Intent.ACTION_SEARCH);
							intent.setPackage("com.google.android.youtube");
							intent.putExtra("query", title);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mainActivity.startActivity(intent);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, EpgManager.getInstance(mainActivity).getAlertDialogTheme());
							builder.setTitle(R.string.app_not_installed_title);
							builder.setMessage(R.string.app_not_installed_youtube);
							builder.setPositiveButton(R.string.close, null);

							dialog = builder.create();
						}
					} catch (Exception e) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/results?q=" + Enigma2Client.urlEncode(title)));
							mainActivity.startActivity(intent);
						} catch (Exception e1) {
							// Do nothing
						}
					}
					// The notice is shown outside the try above, so a failure to show it does not
					// trigger the web search fallback.
					if (dialog != null) {
						try {
							dialog.show();
						} catch (Exception e) {
							// Do nothing
						}
					}
				} else {
					String baseUrl = "1".equals(appOption) ? "http://www.youtube.com/results?q=" : "http://m.youtube.com/results?q=";
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + Enigma2Client.urlEncode(title)));
						mainActivity.startActivity(intent);
					} catch (Exception e) {
						// Do nothing
					}
				}
			}
		}
		this.finishAction();
	}
	/**
	 * Records this fragment in the history, switches the drawer, saves the list position for the
	 * given view and key, and opens a new EpgSingleFragment in the main container on the back
	 * stack. Any exception is only logged, leaving navigation wherever it stopped.
	 */
	@SuppressLint("ResourceType") public void showSingleEpgView(final Activity activity, final ServiceGroup bouquet, final Service2 service, final View view, final String bouquetId) {
		try {
			String message = "showSingleEPGView Service: " + service + " Bouquet: " + bouquet;
			MainActivity.fragmentStack.add(this);

			((MainActivity) activity).selectDrawerItem(1, false, false);

			// Resets the single-EPG screen's static position before the new instance is created.
			EpgSingleFragment.lastPosition = 0;
			if (view != null && view.getId() >= 0) {
				this.putScrollPosition(view.getId(), (EpgManager.getInstance(activity)).getFirstVisiblePosition2(view), bouquetId);
			}
			this.finishAction();

			final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
			final EpgSingleFragment fragment = new EpgSingleFragment();
			// Bouquet first: setService keys its preference by getBouquet(), which on a fresh
			// fragment would otherwise load the stored bouquet and clear the service just set.
			fragment.setBouquet(bouquet);
			fragment.setService(service);
			this.addToHistory(fragment, MainActivity.currentFragment, this);
			MainActivity.currentFragment = fragment;
			EpgManager.log("Fragment replace with: " + fragment.toString(), false, false, false);
			transaction.replace(R.id.fragmentContainer, fragment, "EPG_SINGLE");
			transaction.addToBackStack(null);
			transaction.commit();
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setTitle(mainActivity.getString(R.string.channelepg));
		} catch (Exception e) {
			EpgManager.log("ERROR: DreamFragment.showSingleEPGView: " + e.getMessage(), false, false, false);
		}
	}
	/**
	 * Sets the search pager's default tab to 2 and opens the search screen for the event's display
	 * name on that same tab; a null event throws.
	 */
	public void openEventDetail(final Activity activity, final EpgEvent event) {
		SearchPager.defaultTab = 2;
		((MainActivity) activity).showSearchFragment(event.getDisplayName(), 2);
	}
	public void showDetailByTitle(String title) {
		this.showDetailEpgView(mainActivity, this.getSelectedEvent(), null, title, false, false);
	}
	/**
	 * Passes no view or key, so no scroll position is saved; does nothing without a selected
	 * event.
	 */
	public void showServiceDetail() {
		// Load service detail view
		if (this.getSelectedEvent() != null)
			this.showSingleEpgView(mainActivity, this.getBouquet(), this.getSelectedEvent()
					.toService(), null, null);
	}

	/**
	 * A fragmentDetail view in the activity marks the two-pane tablet layout; without it the
	 * detail replaces the main container. When picking the detail class, multiSelect takes
	 * precedence over bouquetsSelect. The position of view is saved first so that returning can
	 * restore it, and errors are only logged.
	 */
	@SuppressLint("ResourceType")
	public void showDetailEpgView(final Activity activity, final EpgEvent event, final View view, final String bouquetId, final boolean multiSelect, final boolean bouquetsSelect) {
		try {

			// Resets the magazine's static position to -1 and turns off the drawer indicator
			// before any navigation.
			EpgMagazineFragment.lastPosition = -1;
			((MainActivity) activity).getDrawerToggle().setDrawerIndicatorEnabled(false);
			if (view != null && view.getId() >= 0) {
				if (view instanceof ListView) {
					this.putScrollPosition(view.getId(), ((ListView) view).getFirstVisiblePosition(), bouquetId);
				} else if (view instanceof RecyclerView) {
					this.putScrollPosition(view.getId(), ((LinearLayoutManager) ((RecyclerView) view).getLayoutManager()).findFirstCompletelyVisibleItemPosition(), bouquetId);
				}
			}
			// On tablets, when the search-request detail is current, a plain EventDetailFragment
			// first replaces the main container. currentFragment is then that EventDetailFragment,
			// so the tablet block below updates it in place instead of opening the side pane.
			if (activity.findViewById(R.id.fragmentDetail) != null && MainActivity.currentFragment instanceof SearchRequestDetailFragment) {
				final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
				final EventDetailFragment fragmentEvent = new EventDetailFragment();
				this.addToHistory(fragmentEvent, MainActivity.currentFragment, this);
				MainActivity.currentFragment = fragmentEvent;
				EpgManager.log("Fragment replace with: " + fragmentEvent.toString(), false, false, false);
				transaction.replace(R.id.fragmentContainer, fragmentEvent, "LIST_DETAIL");
				transaction.addToBackStack(null);
				transaction.commit();
				if (activity instanceof AppCompatActivity) {
					((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					((AppCompatActivity) activity).getSupportActionBar().setTitle(fragmentEvent.getTitle());
				}
				activity.invalidateOptionsMenu();
			}
			if (activity.findViewById(R.id.fragmentDetail) != null) {
				this.finishAction();
				FragmentTransaction transaction;

				activity.findViewById(R.id.separatorview).setVisibility(View.VISIBLE);

				// This is a tablet layout
				EpgManager.getInstance(activity).notifyListeners("EVENT_SELECTED", event);

				// An EventDetailFragment that is already current is updated in place, with no
				// transaction and no history entry. The second setListAdapter argument is true
				// only for timeline and magazine screens.
				if (MainActivity.currentFragment instanceof EventDetailFragment) {
					((EventDetailFragment) MainActivity.currentFragment).beforeShow();
					((EventDetailFragment) MainActivity.currentFragment).setCoverVisible(event != null && event.hasPath());
					((EventDetailFragment) MainActivity.currentFragment).setEvent(event);
					((EventDetailFragment) MainActivity.currentFragment).hasBottomMargin = true;
					((EventDetailFragment) MainActivity.currentFragment).setListAdapter(this.getListAdapter(event), this instanceof TimelineFragment || this instanceof EpgMagazineFragment);
					((EventDetailFragment) MainActivity.currentFragment).updateViews();
				} else {
					transaction = activity.getFragmentManager().beginTransaction();
					// Reuses a fragment tagged DETAIL when one exists, and otherwise creates one
					// according to the selection flags.
					EventDetailFragment fragment = (EventDetailFragment) activity.getFragmentManager().findFragmentByTag("DETAIL");
					if (fragment == null) {
						if (multiSelect)
							fragment = new SearchRequestDetailFragment();
						else if (bouquetsSelect)
							fragment = new BouquetDetailFragment();
						else
							fragment = new EventDetailFragment();
					}
					fragment.beforeShow();
					fragment.setCoverVisible(event != null && event.hasPath());
					fragment.hasBottomMargin = true;
					fragment.setEvent(event);
					fragment.setListAdapter(this.getListAdapter(event), this instanceof TimelineFragment || this instanceof EpgMagazineFragment ? true : false);
					this.addToHistory(fragment, MainActivity.currentFragment, this);
					MainActivity.currentFragment = fragment;
					EpgManager.log("Fragment replace with: " + fragment.toString(), false, false, false);
					transaction.replace(R.id.fragmentDetail, fragment, "LIST_DETAIL");
					// The side pane gets half the display width and the full height; a 1920 by
					// 1200 display, for example, gives 960 by 1200.
					Point size = EpgManager.getInstance(activity).getDisplaySize(activity);
					FrameLayout l = (FrameLayout) activity.findViewById(R.id.fragmentDetail);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.x / 2, size.y);
					l.setLayoutParams(params);
					MainActivity.detailShown = true;
					transaction.addToBackStack(null);
					transaction.commit();
					if (activity instanceof AppCompatActivity) {
						((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
						((AppCompatActivity) activity).getSupportActionBar().setTitle(fragment.getTitle());
					}
				}
				activity.invalidateOptionsMenu();
			} else {
				// Layout for smartphone sized screen
				this.finishAction();
				// Same setup as the tablet pane but with no bottom margin; each call here creates
				// a new detail fragment.
				String message = "DreamFragment.showDetailView MainActivity. " + activity;
				final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
				final EventDetailFragment fragmentEvent;
				if (multiSelect)
					fragmentEvent = new SearchRequestDetailFragment();
				else if (bouquetsSelect)
					fragmentEvent = new BouquetDetailFragment();
				else
					fragmentEvent = new EventDetailFragment();
				fragmentEvent.beforeShow();
				fragmentEvent.hasBottomMargin = false;
				fragmentEvent.setEvent(event);
				fragmentEvent.setListAdapter(this.getListAdapter(event), this instanceof TimelineFragment || this instanceof EpgMagazineFragment ? true : false);
				fragmentEvent.setCoverVisible(event != null && event.hasPath());
				this.addToHistory(fragmentEvent, MainActivity.currentFragment, this);
				MainActivity.currentFragment = fragmentEvent;
				EpgManager.log("Fragment replace with: " + fragmentEvent.toString(), false, false, false);
				transaction.replace(R.id.fragmentContainer, fragmentEvent, "LIST_DETAIL");
				transaction.addToBackStack(null);
				transaction.commit();

				if (activity instanceof AppCompatActivity) {
					((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					((AppCompatActivity) activity).getSupportActionBar().setTitle(fragmentEvent.getTitle());
				}
				activity.invalidateOptionsMenu();
			}

			if (view != null && !EpgManager.getInstance(mainActivity).isFlagI())
				EpgManager.getInstance(mainActivity)
						.showHelpOnce(4, R.string.help_multi_select, mainActivity);

		} catch (Exception e) {
			EpgManager.log("ERROR: DreamFragment.showDetailEPGView " + e.getMessage(), false, false, false);
		}
	}
	/**
	 * A null autoTimer opens the editor on a new default AutoTimer. The static settings and
	 * defaultSettings get two separate objects built from the same source, and dirty marks a new
	 * entry. finishAction errors are ignored so the editor still opens. Read-only or new entries
	 * get the create title, others the edit title.
	 */
	public void showAutoTimerEditor(final Activity activity, AutoTimer autoTimer, final boolean readOnly, final boolean isNew) {
		try {
			final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
			final AutoTimerEditFragment fragment = (AutoTimerEditFragment) activity.getFragmentManager().findFragmentByTag("FRAGMENT_AUTOTIMER_EDIT");

			if (autoTimer == null)
				autoTimer = new AutoTimer();
			final AutoTimerEditFragment fragmentDetail = new AutoTimerEditFragment();
			AutoTimerEditFragment.settings = new AutoTimer(autoTimer);
			AutoTimerEditFragment.defaultSettings = new AutoTimer(autoTimer);
			AutoTimerEditFragment.isReadOnly = readOnly;
			// Open edit view
			fragmentDetail.dirty = isNew;
			try {
				this.finishAction();
			} catch (Exception e) {
			}
			this.addToHistory(fragmentDetail, MainActivity.currentFragment, this);
			MainActivity.currentFragment = fragmentDetail;
			EpgManager.log("Fragment replace with: " + fragmentDetail.toString(), false, false, false);
			transaction.replace(R.id.fragmentContainer, fragmentDetail, "FRAGMENT_AUTOTIMER_EDIT");
			transaction.addToBackStack(null);
			transaction.commit();
			// Set title manually
			if (activity instanceof AppCompatActivity) {
				((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				((AppCompatActivity) activity).getSupportActionBar().setDisplayShowHomeEnabled(false);
				if (readOnly || isNew)
					((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.create_autotimer);
				else
					((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.autotimer_edit);
				((AppCompatActivity) activity).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				activity.invalidateOptionsMenu();
				// Collapses the tablet side pane to 0 by 0 and hides the separator, leaving the
				// container the whole width; this happens only for an AppCompatActivity.
				if (activity.findViewById(R.id.fragmentDetail) != null) {
					FrameLayout l = (FrameLayout) activity.findViewById(R.id.fragmentDetail);
					if (l != null) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
						l.setLayoutParams(params);
						if (activity.findViewById(R.id.separatorview) != null)
							activity.findViewById(R.id.separatorview).setVisibility(View.GONE);
						MainActivity.detailShown = false;

					}
				}
			}
		} catch (final Exception e) {
			EpgManager.log("ERROR: DreamFragment.showAutoTimerEditor", false, false, false);
		}
	}
	/**
	 * Nothing happens for a null event. The event is first mapped to its existing timer record, if
	 * any, and the static timer and originalTimer get two separate objects built from it; addMode
	 * marks a new timer.
	 */
	public void showTimerEditor(final Activity activity, final boolean isNew, final EpgEvent event) {
		if (event != null) {
			try {
				final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
				final TimerEditFragment fragment = (TimerEditFragment) activity.getFragmentManager().findFragmentByTag("FRAGMENT_TIMER_EDIT");

				final TimerEditFragment fragmentDetail = new TimerEditFragment();
				final EpgEvent timerEvent = this.findTimerEvent(event);
				TimerEditFragment.timer = new EpgEvent(timerEvent);
				TimerEditFragment.originalTimer = new EpgEvent(timerEvent);
				TimerEditFragment.addMode = isNew;

				// Open edit view

				try {
					this.finishAction();
				} catch (Exception e) {
				}
				this.addToHistory(fragmentDetail, MainActivity.currentFragment, this);
				MainActivity.currentFragment = fragmentDetail;
				EpgManager.log("Fragment replace with: " + fragmentDetail.toString(), false, false, false);
				transaction.replace(R.id.fragmentContainer, fragmentDetail, "FRAGMENT_TIMER_EDIT");
				transaction.addToBackStack(null);
				transaction.commit();
				// Set title manually
				if (activity instanceof AppCompatActivity) {
					((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					((AppCompatActivity) activity).getSupportActionBar().setDisplayShowHomeEnabled(false);
					// For new timers, a non-empty default_movie_location preference becomes the
					// timer's stream URL; it is set on the static timer after the commit call.
					if (isNew) {
						((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.create_timer);

						// Check for default path setting
						Preferences config = Preferences.peekInstance();
						String key = config.toProfileKey("default_movie_location");
						String defaultStreamPath = config.getPrefs().getString(key, "");
						if (defaultStreamPath != null && defaultStreamPath.length() > 0) {
							TimerEditFragment.timer.setStreamUrl(defaultStreamPath);
						}

					} else
						((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.edit_timer);
					activity.invalidateOptionsMenu();
					if (activity.findViewById(R.id.fragmentDetail) != null) {
						FrameLayout l = (FrameLayout) activity.findViewById(R.id.fragmentDetail);
						if (l != null) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
							l.setLayoutParams(params);
							if (activity.findViewById(R.id.separatorview) != null)
								activity.findViewById(R.id.separatorview).setVisibility(View.GONE);
							MainActivity.detailShown = false;

						}
					}
				}
			} catch (final Exception e) {
				EpgManager.logError("ERROR: DreamFragment.showTimerEditor", e);
			}
		}
	}
	public void showTimerEditorForCurrent(final Activity activity, final boolean isNew) {
		this.showTimerEditor(activity, isNew, this.getSelectedEvent());
	}
	/**
	 * Prefers the activity's resources, because the fragment's getResources requires it to be
	 * attached; an error from the activity falls back to the fragment's own.
	 */
	public Resources getAppResources() {
		try {
			if (mainActivity != null)
				return mainActivity.getResources();
		} catch (final Exception e) {
		}
		return this.getResources();
	}
	/**
	 * Before the view goes away, the current page's position is saved under that page's date text
	 * and every page is refreshed; super runs last.
	 */
	@Override public void onDestroyView() {
		if (this.page != null && ((BasePagerAdapter) this.page).currentPageView() != null && ((BasePagerAdapter) this.page).currentPage() != null)
			this.saveScrollPosition(((BasePagerAdapter) this.page).currentPageView(), ((BasePagerAdapter) this.page).currentPage().getCurrentDateText());

		if (this.page != null)
			((BasePagerAdapter) this.page).refreshAll();

		super.onDestroyView();
	}
	/**
	 * Uses the same keying as onDestroyView, but reads the position from the current page's own
	 * list view.
	 */
	public void savePageScroll() {
		if (this.page != null && ((BasePagerAdapter) this.page).currentPage() != null) {
			final MagazineCallbacks listFragment = ((BasePagerAdapter) this.page).currentPage();
			if (listFragment != null && listFragment.getListView() != null)
				this.saveScrollPosition(listFragment.getListView(), listFragment.getCurrentDateText());
		}
	}
	/**
	 * Prefers the content view of the activity's current fragment, so it stops the spinner on the
	 * screen in front, which need not be this one.
	 */
	public void stopRefreshing() {
		View renderedFragment = this.getContentView();
		if (DreamFragment.mainActivity != null && DreamFragment.mainActivity.findCurrentFragment(false) != null)
			renderedFragment = DreamFragment.mainActivity.findCurrentFragment(false).getContentView();

		if (renderedFragment != null) {
			final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) renderedFragment.findViewById(R.id.swiperefresh);
			if (swipeRefresh != null)
				swipeRefresh.setRefreshing(false);
		}
	}
	/**
	 * Called directly by confirmBouquetUpdate when no confirmation is asked for.
	 */
	public abstract void reloadBouquet();
	/**
	 * Source of the event for the stream, zap and external-search actions; a null result makes the
	 * stream and search actions skip straight to finishAction.
	 */
	public abstract EpgEvent getSelectedEvent();
	public abstract String getTitle();
	/**
	 * Called at the end of each stream, zap and external-search action, and before the fragment
	 * transactions in the navigation methods.
	 */
	public abstract void finishAction();
	public abstract List<EpgEvent> getEvents();
	public MainActivity getMainActivity() {
		return mainActivity;
	}
	/**
	 * Reloads when nothing is cached or the static reloadBouquet flag is set. The cached service
	 * is dropped, the flag cleared, and the bouquet looked up by the stored active_bq reference,
	 * falling back to EpgManager's default bouquet when it is not found.
	 */
	public ServiceGroup getBouquet() {
		if ((this.bouquet == null) || (reloadBouquet)) {
			this.service = null;
			reloadBouquet = false;

			EpgManager epgManager = EpgManager.getInstance(mainActivity);

			Preferences config = Preferences.getInstance(mainActivity);
			String key = config.toProfileKey("active_bq");
			ServiceGroup result = epgManager.findBouquet(config.getPrefs().getString(key, ""));
			if (result == null)
				result = EpgManager.getInstance(mainActivity).getDefaultBouquet();
			this.bouquet = result;
		}
		return this.bouquet;
	}

	/**
	 * Reads check_swiperefresh with default true on first use and keeps the answer in
	 * checkSwipeRefresh.
	 */
	public boolean isCheckSwipeRefresh() {
		if (checkSwipeRefresh == null) {
			final Preferences config = Preferences.getInstance(mainActivity);
			final String checkKey = config.toProfileKey("check_swiperefresh");
			this.checkSwipeRefresh = config.getPrefs().getBoolean(checkKey, true);
		}
		return this.checkSwipeRefresh;
	}

	/**
	 * Loads the stored service for the current bouquet, or the bouquet's first limited service
	 * when none is stored or found. It stays null for a bouquet without limited services, and the
	 * lookup then repeats on every call.
	 */
	public Service2 getService() {
		if (this.service == null) {
			Service2 result = EpgManager.getInstance(mainActivity).findServiceInBouquet(this.getBouquet(), Preferences.getInstance(mainActivity).getProfileString(this.getBouquet().getServiceRef() + "_active_svc", ""));
			if (result == null) {
				if (this.getBouquet().limitedServices.size() > 0)
					result = this.getBouquet().limitedServices.get(0);
			}
			this.service = result;
		}
		return this.service;
	}
	/**
	 * Answers false when there is no pager.
	 */
	public boolean isPageRefreshNeeded() {
		return this.page != null ? this.page.isRefreshNeeded() : false;
	}
	/**
	 * Posts a RefreshRunnable for this fragment to the UI thread; mainActivity must be set.
	 */
	public void refreshOnUiThread() {
		mainActivity.runOnUiThread(new RefreshRunnable(this));
	}




}
