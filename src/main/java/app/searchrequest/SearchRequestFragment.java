/*
 * Shows search requests as pages of a ViewPager driven by SearchRequestPagerAdapter, with a
 * floating button that opens SearchEditFragment. Page 0 creates a new request, and page n edits
 * entry n - 1 of the adapter's searchRequests. onViewCreated resumes a pending editor from static
 * flags set elsewhere, handling only the first set flag in a fixed order, and onResume refreshes
 * the pages. The static currentPageIndex tracks the pager position and doubles as the view mode.
 */
package app.searchrequest;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.listeners2.TimerEditFragment;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearchRequestFragment extends DreamFragment {


	public View rootView;
	public ViewPager pager;
	/**
	 * Created in onCreateView and also stored in the base class's page field; onPageChanged,
	 * onViewStateRestored, reloadBouquet and the button handler use it without a null check, so
	 * they need the view created first.
	 */
	public SearchRequestPagerAdapter adapter = null;
	/**
	 * Checked first in onViewCreated; while it is set, the other pending flags wait for a later
	 * call.
	 */
	public static boolean reloadPending = false;
	public static EpgEvent editedRequest = null;
	public static int currentPageIndex = 0;

	/**
	 * Returns the pager adapter of the given fragment.
	 * 
	 * @return the SearchRequestPagerAdapter of the fragment
	 */
	public static SearchRequestPagerAdapter getAdapter(SearchRequestFragment fragment) {
		return fragment.adapter;
	}
	
	
	@Override
	public View getContentView() {
		return rootView;
	}

	@Override
	public void onPageChanged(int pos) {
		
		// The position also becomes the day offset of the current page when that page is an
		// EventSearchAdapter, after which all pages are refreshed with false.
		SearchRequestFragment.currentPageIndex = pos;
		
		if (adapter.currentPage() != null && adapter.currentPage() instanceof EventSearchAdapter) {
			
			EventSearchAdapter currentPage = (EventSearchAdapter) adapter.currentPage();
			currentPage.setDayOffset(pos);
			
			adapter.refreshPages(false);
		}	
	}
	
	
	
	@Override
	public EpgEvent getSelectedEvent() {
		
		// Null without an adapter, while getEvents returns an empty list in that case.
		if (adapter != null)
			return adapter.currentEvent();
		else
			return null;
	}
	
	
	@Override
	public List<EpgEvent> getEvents() {

		if (adapter != null)
			return adapter.currentEvents();
		else
			return new ArrayList<EpgEvent>(); 
	}

	
	@Override
	public int getViewMode() {
		return currentPageIndex;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Only the first set flag in this order is handled: reloadPending, then a pending timer
		// editor, then an auto timer editor, then the search editor; the handled flag is cleared
		// before any editor opens.
		if (reloadPending) {
			reloadPending = false;
			
			if (editedRequest != null) {
			}
		} else if (TimerEditFragment.pendingFlag) {
			TimerEditFragment.pendingFlag = false;
			showTimerEditor(mainActivity, TimerEditFragment.addMode, TimerEditFragment.timer);
		} else if (AutoTimerEditFragment.isLoaded) {
			AutoTimerEditFragment.isLoaded = false;
			showAutoTimerEditor(mainActivity, AutoTimerEditFragment.settings, AutoTimerEditFragment.isReadOnly, false);
		}
		else if (SearchEditFragment.pendingEdit)
		{
			// Cleared before showEditor so the editor reopens only once, from the request and
			// isNew left in SearchEditFragment's static fields; showEditor builds a new
			// editedRequest from the old one.
			SearchEditFragment.pendingEdit = false;
			showEditor(SearchEditFragment.editedRequest, SearchEditFragment.isNew);
		}
	}
	

	@Override
	public void onViewStateRestored (Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		
	
		if (pageIndicator != null)
		{
			// This local hides the static currentPageIndex, so the static field is left unchanged
			// here.
			int currentPageIndex = 0;
			
			pageIndicator.refresh();
			currentPageIndex = adapter.getCurrentItem();


			// Keeps the indicator on the adapter's current item after state is restored.
			pageIndicator.setCurrentItem(currentPageIndex);
		}
	}
	
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		

		rootView = inflater.inflate(R.layout.fragment_searchrequest, container, false);

		
		
		fab = (FloatingActionButton)rootView.findViewById(R.id.fab);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 0 starts a new empty request; page n edits searchRequests entry n - 1, and
				// only when the list has at least n entries, e.g. with 3 requests page 3 edits
				// entry 2.
				if (adapter.getCurrentItem() == 0)
					showEditor(new SearchQuery(), true);
				else
				{
					if (adapter.searchRequests.size() >= adapter.getCurrentItem())
						showEditor(adapter.searchRequests.get(adapter.getCurrentItem()-1), false);
				}
			}
		});
		
		setPageIndicator((CustomTitlePageIndicator)rootView.findViewById(R.id.titles_searchrequest));

		pager = (ViewPager) rootView.findViewById(R.id.viewpager_searchrequest);
		adapter = new SearchRequestPagerAdapter(mainActivity, this);
		// The base class's page field shares this adapter.
		page = adapter;
		
		pageIndicator.setOnPageChangeListener(new PageChangeListener(this));

		// The adapter gets its current item before the pager is attached, then the pager moves to
		// that same item and the indicator is bound to the pager.
		adapter.setCurrentItem(adapter.getCurrentItem(), false);

		pager.setAdapter(adapter);

		pager.setCurrentItem(adapter.getCurrentItem());


		pageIndicator.setViewPager(pager);

		return rootView;
	}

	
	

	@Override
	public void onResume() {
		super.onResume();
		
		// A page that needs a refresh is refreshed alone with true. Otherwise every page is
		// refreshed with false.
		if (isPageRefreshNeeded())
		{
			adapter.refreshPage(true);
		}
		else if (adapter != null)
		{
			adapter.refreshPages(false);
		}
	}
	
	
	/**
	 * Unlike the detail fragment's version, a null query is replaced by a new empty SearchQuery,
	 * so a null argument still opens the editor for a blank request.
	 */
	public void showEditor(SearchQuery selQuery, boolean isNew)
	{
		try {
			if (selQuery == null)
				selQuery = new SearchQuery();
			
	
			FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
			SearchEditFragment oldFragment =  (SearchEditFragment)mainActivity.getFragmentManager().findFragmentByTag("FRAGMENT_SEARCHREQUEST_EDIT");
			SearchEditFragment newFragment = new SearchEditFragment();
	

			// editedRequest and copiedRequest are built separately from selQuery; the editor's
			// widgets write only into editedRequest.
			SearchEditFragment.editedRequest = new SearchQuery(selQuery);
			SearchEditFragment.copiedRequest = new SearchQuery(selQuery);
			
			SearchEditFragment.isNew = isNew;
	
			if (adapter != null)
				adapter.resetCurrentPage();
			
	
			// The history entry links the new editor to the fragment shown before and to this one;
			// MainActivity.currentFragment then points at the editor.
			addToHistory(newFragment, MainActivity.currentFragment, SearchRequestFragment.this);
			
			MainActivity.currentFragment = newFragment;
	
			EpgManager.log("Fragment replace with: " + newFragment.toString(), false, false, false);
	
			ft.replace(R.id.fragmentContainer, newFragment, "FRAGMENT_SEARCHREQUEST_EDIT");
			// Adding the replacement to the back stack lets the back key return to the previous
			// content.
			ft.addToBackStack(null);
	
			// Commit the transaction
			ft.commit();
			
			if (mainActivity instanceof AppCompatActivity)
			{
				mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);

				// The action bar title tells whether a request is being created or edited.
				if (!isNew)
					mainActivity.getSupportActionBar().setTitle(R.string.sr_edit);
				else
					mainActivity.getSupportActionBar().setTitle(R.string.sr_new);

				mainActivity.invalidateOptionsMenu();
				
				// In a layout with a detail pane, the pane is shrunk to zero size, its separator
				// hidden and detailShown cleared.
				if (mainActivity.findViewById(R.id.fragmentDetail) != null)
				{
					FrameLayout frameLayout = ((FrameLayout) mainActivity.findViewById(R.id.fragmentDetail));
					if (frameLayout != null)
					{
						frameLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
						
						if (mainActivity.findViewById(R.id.separatorview) != null)
							mainActivity.findViewById(R.id.separatorview).setVisibility(View.GONE);
						
						MainActivity.detailShown = false;
					}
				}
			}
		} catch (Exception e) {
			// Any exception in the steps above is only logged; static fields already assigned keep
			// their new values.
			EpgManager.log("ERROR: FragmentSearch.showEditor", false, false, false);
		}
	}



	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Refreshes the titles on every start; skipped when no indicator has been set.
	    if(pageIndicator!=null)
	    	pageIndicator.refresh();
	}

	@Override
	public void reloadBouquet() {
		// Refreshes the current page with true, the same call onResume makes when a page refresh
		// is needed.
		adapter.refreshPage(true);
	}

	@Override
	public String getTitle() {
		return mainActivity.getString(R.string.sr_title);
	}

	@Override
	public void finishAction() {
		// Resets the adapter's current page; nothing happens without an adapter.
		if (adapter != null)
			adapter.resetCurrentPage();
	}

}
