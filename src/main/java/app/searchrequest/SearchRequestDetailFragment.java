/*
 * Shows the events found for one search request in a list and lets that request be opened in the
 * editor. updateViews chooses the shown event from the first program of the pager's current page,
 * or from getCurrentEvent when that page is absent or empty; if the choice is a SearchQuery, the
 * request given to setSearchQuery takes precedence, and the result goes to setEvent and to a new
 * EventSearchAdapter on the list. showEditor prepares the static state of SearchEditFragment and
 * replaces the container content with it. The static pageIndex is shared by all instances and read
 * as the view mode.
 */
package app.searchrequest;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.ui.detail.EventDetailFragment;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class SearchRequestDetailFragment extends EventDetailFragment {

	/**
	 * Inflated in onCreateView; updateViews and getContentView read it, so they need the view to
	 * exist.
	 */
	public View rootView3;
	public EventSearchAdapter eventAdapter;
	/** The request handed in by setSearchQuery; updateViews shows it instead of the list's first. */
	public EpgEvent currentEvent;
	/**
	 * Last page position reported to onPageChanged; passed to each new EventSearchAdapter and
	 * returned by getViewMode.
	 */
	public static int pageIndex = 0;
	
	
	public void setSearchQuery(SearchQuery query) {
		this.currentEvent = query;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateViews() {

		ListView lv = (ListView) rootView3.findViewById(R.id.ListViewSearchRequestDetail);

		EpgEvent selectedEvent = null;

		// A non-empty current page wins and its first program is taken; otherwise getCurrentEvent
		// supplies the event, which may be null.
		if (pagerAdapter != null && pagerAdapter.currentPage() != null && pagerAdapter.currentPage().getPrograms().size() > 0)
		{
			EpgManager.log("Selected event for pageIdx: " + pagerAdapter.getCurrentItem() + " -> " + ((pagerAdapter.currentPage().getListView() != null) ? pagerAdapter.currentPage().getListView().getId() : "") + pagerAdapter.currentPage().getPrograms().get(0), false, false, false);

			selectedEvent = pagerAdapter.currentPage().getPrograms().get(0);
		}
		else
		{
			selectedEvent = getCurrentEvent();
		}

		SearchQuery selectedRequest = null;

		if (selectedEvent != null)
		{
			if (pagerAdapter != null && pagerAdapter.currentPage() != null && pagerAdapter.currentPage().getPrograms().size() > 0)
			{
				EpgManager.log("Selected event for pageIdx: " + pagerAdapter.getCurrentItem() + " -> " + ((pagerAdapter.currentPage().getListView() != null) ? pagerAdapter.currentPage().getListView().getId() : "") + pagerAdapter.currentPage().getPrograms().get(0), false, false, false);

				selectedEvent = pagerAdapter.currentPage().getPrograms().get(0);
			}
			else
			{
				selectedEvent = getCurrentEvent();
			}
			
			// Only a SearchQuery selection leads to a request; for any other event selectedRequest
			// stays null and setEvent is not called.
			if (selectedEvent instanceof SearchQuery)
			{
				// A request set through setSearchQuery overrides the one found from the pager.
				if (currentEvent != null && currentEvent instanceof SearchQuery )
					selectedRequest = (SearchQuery) currentEvent;
				else
				{
					if (pagerAdapter != null && pagerAdapter.currentPage() != null && pagerAdapter.currentPage().getPrograms().size() > 0)
					{
						EpgManager.log("Selected event for pageIdx: " + pagerAdapter.getCurrentItem() + " -> " + ((pagerAdapter.currentPage().getListView() != null) ? pagerAdapter.currentPage().getListView().getId() : "") + pagerAdapter.currentPage().getPrograms().get(0), false, false, false);

						selectedEvent = pagerAdapter.currentPage().getPrograms().get(0);
					}
					else
					{
						selectedEvent = getCurrentEvent();
					}
					
					selectedRequest = (SearchQuery) selectedEvent;
				}


				setEvent(selectedRequest);

			}
		}

		lv.getId();

		// Built anew on every call with selectedRequest, which is null when no request was chosen,
		// plus the shared page, pageIndex and rootView3.
		eventAdapter = new EventSearchAdapter(getActivity(), R.layout.listitem_event_search, null,
				new String[] {}, new int[] {}, 0, getActivity(), this, lv, selectedRequest, null, true, true, false, false, false, "SEARCH_DETAIL", page, 0, pageIndex, rootView3);

		lv.setAdapter(eventAdapter);
		
		
		// The event is picked again after the adapter is set, and the action bar title takes its
		// display name when one exists.
		if (pagerAdapter != null && pagerAdapter.currentPage() != null && pagerAdapter.currentPage().getPrograms().size() > 0)
		{
			EpgManager.log("Selected event for pageIdx: " + pagerAdapter.getCurrentItem() + " -> " + ((pagerAdapter.currentPage().getListView() != null) ? pagerAdapter.currentPage().getListView().getId() : "") + pagerAdapter.currentPage().getPrograms().get(0), false, false, false);

			selectedEvent = pagerAdapter.currentPage().getPrograms().get(0);
		}
		else
		{
			selectedEvent = getCurrentEvent();
		}
		

		// Handle actionbar/title
		if (selectedEvent != null)
		{
			if (pagerAdapter != null && pagerAdapter.currentPage() != null && pagerAdapter.currentPage().getPrograms().size() > 0)
			{
				EpgManager.log("Selected event for pageIdx: " + pagerAdapter.getCurrentItem() + " -> " + ((pagerAdapter.currentPage().getListView() != null) ? pagerAdapter.currentPage().getListView().getId() : "") + pagerAdapter.currentPage().getPrograms().get(0), false, false, false);

				selectedEvent = pagerAdapter.currentPage().getPrograms().get(0);
			}
			else
			{
				selectedEvent = getCurrentEvent();
			}
			
			mainActivity.getSupportActionBar().setTitle(selectedEvent.getDisplayName());
		}

	}

	
	
	/**
	 * Opens SearchEditFragment for a copy of selQuery; a null query returns at once and leaves all
	 * state unchanged. The static editor fields are set before commit so the new fragment finds
	 * them when its view is created.
	 */
	public void showEditor(SearchQuery selQuery, boolean isNew)
	{
		if (selQuery == null)
			return;
		
		try
		{
	
			FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
			SearchEditFragment oldFragment =  (SearchEditFragment)mainActivity.getFragmentManager().findFragmentByTag("FRAGMENT_SEARCHREQUEST_EDIT");
			SearchEditFragment newFragment = new SearchEditFragment();
	
			// editedRequest and copiedRequest are built separately from selQuery; the editor's
			// widgets write only into editedRequest.
			SearchEditFragment.editedRequest = new SearchQuery(selQuery);
			SearchEditFragment.copiedRequest = new SearchQuery(selQuery);
			SearchEditFragment.isNew = isNew;
	
			if (eventAdapter != null)
				eventAdapter.refresh();
			
			if (pagerAdapter != null)
				pagerAdapter.resetCurrentPage();
			
	
			// The history entry links the new editor to the fragment shown before and to this one;
			// MainActivity.currentFragment then points at the editor.
			addToHistory(newFragment, MainActivity.currentFragment, SearchRequestDetailFragment.this);
			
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


				if (!isNew)
					mainActivity.getSupportActionBar().setTitle(R.string.sr_edit);
				else
					mainActivity.getSupportActionBar().setTitle(R.string.sr_new);
				
				mainActivity.invalidateOptionsMenu();
				mainActivity.getSupportActionBar().setTitle(mainActivity.getString(R.string.sr_edit));
				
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
	public String getTitle() {
		return getSelectedEvent().getDisplayName();
	}


	@Override
	public View getContentView() {
		return rootView3;
	}

	
	@Override
	public void onPageChanged(int pos) {
		
		// Stores only the position; nothing is refreshed here, unlike
		// SearchRequestFragment.onPageChanged.
		SearchRequestDetailFragment.pageIndex = pos;
	}


	@Override
	public List<EpgEvent> getEvents() {
		// The adapter's programs are used when it holds any; otherwise the superclass supplies the
		// list.
		if (eventAdapter != null && eventAdapter.getPrograms() != null && eventAdapter.getPrograms().size() > 0)
			return eventAdapter.getPrograms();
		else
			return super.getEvents();
	}
	
	
	@Override
	public int getViewMode() {
		return pageIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// Registers this fragment with EpgManager before the layout is inflated.
		EpgManager.getInstance((Context) mainActivity).addListener(this);
		
		rootView3 = inflater.inflate(R.layout.fragment_searchrequest_detail, container, false);

		return rootView3;
	}



	
	@Override
	public void finishAction() {
		// Refreshes the list and resets the pager's current page; each step is skipped when its
		// adapter is absent.
		if (eventAdapter != null)
			eventAdapter.refresh();
		
		if (pagerAdapter != null)
			pagerAdapter.resetCurrentPage();
	}


	
	/**
	 * Empty override, so the superclass's onViewCreated does not run for this fragment.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	
	@Override
	public int getLayoutResId() {
		return R.layout.fragment_searchrequest_detail;
	}
	

}
