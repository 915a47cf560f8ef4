/*
 * Drives a pager whose page 0 lists all search requests, followed by one page per request loaded
 * from the database's autotimers. bindView builds a SearchRequestAdapter for page 0 and an
 * EventSearchAdapter for each page n, using request n-1. The adapter registers itself with
 * EpgManager as a property listener and refreshes on search-request and timer events. The selected
 * page is kept in a static field, so a newly built adapter opens on the last page shown.
 */
package app.searchrequest;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.epg.single.EpgSingleFragment;
import app.ui.detail.EventDetailFragment;


import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Pager adapter for search request page
 */
public class SearchRequestPagerAdapter extends BasePagerAdapter implements PropertyChangeListener {
	/**
	 * Selected page
	 */
	public static int selectedPage;

	/**
	 * Fragment
	 */
	public final SearchRequestFragment listener;

	/**
	 * List of search requests
	 */
	public List<SearchQuery> searchRequests;

	/**
	 * Constructor
	 */
	public SearchRequestPagerAdapter(Activity activity, SearchRequestFragment listener){
		// Passing the static selectedPage lets a recreated adapter start on the previously
		// selected page.
		super(activity, listener, selectedPage);

		this.listener = listener;
		EpgManager.getInstance(activity).addListener(this);

		// The request list is read once here; onRefresh recounts this same list without reading it
		// again.
		this.searchRequests = EpgManager.getInstance(activity).database.getAutotimers();

		// pageCount is inherited, and the pager is only notified when the count changes; for
		// example, 3 requests give 4 pages.
		int oldPages = pageCount;
		pageCount = searchRequests.size() + 1; // Add one page

		if (pageCount != oldPages) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Get the listener of a pager adapter
	 */
	public static SearchRequestFragment getListener(SearchRequestPagerAdapter pager){
		return pager.listener;
	}

	/**
	 * Get current page
	 */
	@Override
	public int getCurrentItem() {
		return selectedPage;
	}

	/**
	 * Set the current page index
	 */
	@Override
	public void setCurrentIndex(int index) {
		// The options menu is rebuilt only when the index actually changes. The fab shows the add
		// icon on page 0 and the edit icon on request pages.
		currentIndex = index;

		if (selectedPage != index) {
			activity.invalidateOptionsMenu();
		}

		selectedPage = index;

		if (listener != null && listener.fab != null){
			if (index == 0) {
				listener.fab.setImageDrawable(EpgManager.getInstance(activity).getThemeDrawable(R.attr.icon_fab_add));
			} else {
				listener.fab.setImageDrawable(EpgManager.getInstance(activity).getThemeDrawable(R.attr.icon_fab_edit));
			}
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return activity.getString(R.string.sr_all);
		}

		// Page n maps to request n-1 because page 0 is the overall list.
		SearchQuery req = searchRequests.get(position - 1);
		return req.title2;
	}

	@Override
	public void onRefresh() {
		int oldpages = pageCount;
		pageCount = searchRequests.size() + 1;

		if (pageCount != oldpages) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		// Only TIMER_DATA_AVAILABLE is posted to the UI thread; the other branches run on the
		// thread that fired the event.
		if ("SEARCHREQUEST_CHANGED".equals(arg0.getPropertyName())) {
			if ((arg0.getNewValue() != null) &&
					((arg0.getNewValue() instanceof SearchQuery))) {
				// A new SearchQuery value is stored in EventDetailFragment's static selectedEvent
				// before the page refresh.
				EventDetailFragment.selectedEvent = (SearchQuery)arg0.getNewValue();
			}

			refreshPage(true);
		} else if ("TIMER_DATA_AVAILABLE".equals(arg0.getPropertyName())) {
			activity.runOnUiThread(new SearchRefreshRunnable(this));
		} else if ((("TIMER_REMOVED".equals(arg0.getPropertyName())) ||
				("TIMER_STATE_CHANGED".equals(arg0.getPropertyName())) ||
				("TIMER_CONTENT_CHANGED".equals(arg0.getPropertyName()))) &&
				listener != null && currentPage() != null) {
			// Performs the same steps as SearchRefreshRunnable, but directly on the calling
			// thread.
			listener.saveScrollPosition((ListView)currentPage().getListView(), currentPage().getCurrentDateText());
			refreshView(false, true);
			EpgManager.getInstance(activity).notifyListeners("REFRESH_FINISHED", (Object) EpgSingleFragment.class.toString());
		}
	}

	@Override
	public void bindView(View pView, boolean pRefresh, int position, boolean pShowInfo) {
		if (position == 0) {
			// Page 0 starts with a null cursor; its adapter is stored in pages by position.
			SearchRequestAdapter listAdapter = new SearchRequestAdapter(activity, R.layout.listitem_searchrequest, null, new String[] {}, new int[] {}, 0, activity, listener, pView, false, "SearchRequestList", this, position);

			pages.put(position, listAdapter);
			((ListView)pView).setAdapter(listAdapter);
		} else {
			SearchQuery req = searchRequests.get(position - 1);

			// Each request page gets its own filter text, for example SEARCH2 for page 2, so
			// scroll positions are kept per page. The day offset comes from
			// SearchRequestDetailFragment.pageIndex. With a null empty view, the no-data label can
			// only come from the title view.
			EventSearchAdapter adapter = new EventSearchAdapter(
					activity, R.layout.listitem_event_search, null,
					new String[] {}, new int[] {}, 0,
					activity, listener, pView, req,
					null, true, true, false, false, false,
					"SEARCH" + position, this, position, SearchRequestDetailFragment.pageIndex, null);

			pages.put(position, adapter);
			((ListView)pView).setAdapter(adapter);
		}
	}

	@Override
	public void clearCache(Integer index) {
		super.clearCache(index);
	}

	@Override
	public boolean isRefreshNeeded() {
		// Always false, so this pager never asks for a refresh.
		return false;
	}

	@Override
	public void onPageSelected(int pPosition) {
	}

	@Override
	public int getTitleViewId() {
		return R.id.textViewSearchRequestEmpty;
	}

	@Override
	public int getContentViewId() {
		return R.id.ListViewSearchRequest;
	}

	@Override
	public boolean shouldCreateAll() {
		// Always false.
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_searchrequest_view;
	}
}
