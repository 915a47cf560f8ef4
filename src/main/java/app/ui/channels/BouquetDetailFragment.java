/*
 * Detail screen for one bouquet (a ServiceGroup). It lists the bouquet's services through a
 * BouquetCursorAdapter, queues a background update for that bouquet, and offers a marker dialog
 * and a switch to the provider selection editor. onCreateView inflates the root view and registers
 * with EpgManager. updateViews later builds the adapter on that root view, so it must run after
 * onCreateView. propertyChange reacts to EpgManager notifications: it moves UI work onto the UI
 * thread and adjusts list scrolling for bouquet events.
 */
package app.ui.channels;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialogs.AddBouquetDialog2;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.EventPair;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.BouquetUpdateTask;
import app.tasks.TaskManager;
import app.ui.detail.EventDetailFragment;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class BouquetDetailFragment extends EventDetailFragment {

	/**
	 * Created in updateViews and null until then, which is why several methods check it before
	 * use.
	 */
	public BouquetCursorAdapter adapter;

	public FloatingActionButton addButton;

	/**
	 * Set in updateViews only when the selected event is a ServiceGroup; showMarkerDialog and
	 * showEditor read it.
	 */
	public ServiceGroup bouquet2;

	/**
	 * Inflated in onCreateView; updateViews finds its list view and empty-text view inside it.
	 */
	public View rootView2;

	@Override
	public int getLayoutResId()
	{
		return R.layout.fragment_bouquet_detail;
	}

	@Override
	public void updateViews() {

		// Does nothing unless the selection is a bouquet. Before the adapter exists,
		// getSelectedEvent falls back to the pager or the base class to decide this.
		if (getSelectedEvent() instanceof ServiceGroup)
		{
			bouquet2 = (ServiceGroup) getSelectedEvent();

			ListView listViewBq = (ListView) rootView2.findViewById(R.id.ListViewBouquetDetail);

			adapter = new BouquetCursorAdapter(getActivity(), R.layout.listitem_bouquet, null, new String[] {},
					new int[] {}, 0, getActivity(), this, listViewBq, (ServiceGroup) getSelectedEvent(), null, true, true, (TextView) rootView2.findViewById(R.id.textViewBouquetEmpty), false, false, false, "BQ_DETAIL", page, 0);
			listViewBq.setAdapter(adapter);


			// Queues a high-priority update of this bouquet's services; the task name includes the
			// bouquet's service reference.
			TaskManager.getInstance(mainActivity).addTask(new BouquetUpdateTask("BQ Update" + bouquet2.getServiceRef(), BaseTask.TaskPriority.HIGH, bouquet2));
		}
	}

	/**
	 * Opens the add-marker dialog for the current bouquet and pre-fills the marker name from the
	 * first visible row when it can be read.
	 */
	public void showMarkerDialog() {

		FragmentManager fm = getFragmentManager();
		AddBouquetDialog2 dialogFragment = new AddBouquetDialog2();

		try {

			dialogFragment.bouquet = bouquet2;

			// The first visible position is used as an adapter index. For example, if row 5 is at
			// the top, the cursor at position 5 supplies the serviceref column. Any failure while
			// reading it leaves markerName unset, and the dialog still opens.
			int curIndex = ((ListView) adapter.listView).getFirstVisiblePosition();
			if (curIndex >= 0) {
				try {
					Cursor curRec = (Cursor) adapter.getItem(curIndex);

					// A cursor already past its last row has nothing to read, so the name stays
					// unset.
					if (!curRec.isAfterLast()) {
						dialogFragment.markerName = curRec.getString(curRec.getColumnIndex("serviceref"));
					}
				} catch (Exception e) {

				}
			}

			dialogFragment.show(fm, "fragment_add_marker_dialog");

		} catch (Exception e) {
			EpgManager.log("Exception in FragmenBouquetDetail", false, false, false);
		}
	}

	/**
	 * Replaces the current fragment with a ProviderSelectionFragment for adding services to this
	 * bouquet, records the move in the history and collapses the side detail pane.
	 */
	public void showEditor()
	{
		try {
			FragmentTransaction transaction = mainActivity.getFragmentManager().beginTransaction();

			FragmentManager manager = mainActivity.getFragmentManager();

			ProviderSelectionFragment existing = (ProviderSelectionFragment) manager.findFragmentByTag("FRAGMENT_BOUQUET_ADDSERVICE");
			ProviderSelectionFragment frag = new ProviderSelectionFragment();

			frag.setBouquet(bouquet2);
			frag.bouquetMode = bouquet2.radio;

			if (adapter != null)
				adapter.refresh();

			// Calls the base class's finishAction directly, which skips this class's override and
			// its pager reset.
			super.finishAction();

			// The history entry is written before currentFragment is replaced, so the fragment
			// being left is the one recorded.
			addToHistory(frag, MainActivity.currentFragment, this);
			MainActivity.currentFragment = frag;

			EpgManager.log("Fragment replace with: " + frag.toString(), false, false, false);
			transaction.replace(R.id.fragmentContainer, frag, "FRAGMENT_BOUQUET_ADDSERVICE");
			transaction.addToBackStack(null);

			// Commit the transaction
			transaction.commit();

			// The support action bar is used only through an AppCompatActivity: home and up are
			// hidden, the menu is rebuilt and the title switches to the editor's.
			if (mainActivity instanceof AppCompatActivity)
			{
				mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
				mainActivity.invalidateOptionsMenu();
				mainActivity.getSupportActionBar().setTitle(frag.getTitle());

				if (mainActivity.findViewById(R.id.fragmentDetail) != null)
				{
					FrameLayout detailView = (FrameLayout) mainActivity.findViewById(R.id.fragmentDetail);
					if (detailView != null)
					{
						// In two-pane layouts the detail pane is shrunk to zero size and the
						// separator hidden, and the shared detailShown flag is cleared to match.
						detailView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

						if (mainActivity.findViewById(R.id.separatorview) != null)
							mainActivity.findViewById(R.id.separatorview).setVisibility(View.GONE);
						MainActivity.detailShown = false;
					}
				}
			}
		}
		catch (Exception e)
		{
			EpgManager.log("ERROR: FragmentBouquetDetail.showEditor", false, false, false);
		}
	}

	/**
	 * Refreshes the list and asks the pager to reset its current page; each step is skipped while
	 * its object does not exist yet.
	 */
	@Override
	public void finishAction() {
		if (adapter != null)
			adapter.refresh();

		if (pagerAdapter != null)
			pagerAdapter.resetCurrentPage();
	}

	@Override
	public String getTitle()
	{
		return getSelectedEvent().getDisplayName();
	}

	/**
	 * Looks for the selection in order: the adapter's current event, then the first program of the
	 * pager's current page if that page has any, then the base class's current event.
	 */
	@Override
	public EpgEvent getSelectedEvent() {
		if (adapter != null && adapter.currentEvent != null)
			return adapter.currentEvent;

		if (pagerAdapter != null && pagerAdapter.currentPage() != null && pagerAdapter.currentPage().getPrograms().size() > 0)
		{
			EpgManager.log("Selected event for pageIdx: " + pagerAdapter.getCurrentItem() + " -> " +  (pagerAdapter.currentPage().getListView() != null ? pagerAdapter.currentPage().getListView().getId() : "")  + (pagerAdapter.currentPage().getPrograms().get(0)), false, false, false);
			return pagerAdapter.currentPage().getPrograms().get(0);
		}

		return getCurrentEvent();
	}

	/**
	 * Uses the adapter's programs when there is at least one; a missing or empty list falls back
	 * to the base class.
	 */
	@Override
	public List<EpgEvent> getEvents()
	{
		if (adapter != null && adapter.getPrograms() != null && adapter.getPrograms().size() > 0)
			return adapter.getPrograms();

		return super.getEvents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registering here means notifications can arrive before updateViews has created the
		// adapter, so propertyChange stops early while adapter is null.
		EpgManager.getInstance(mainActivity).addListener(this);

		rootView2 = inflater.inflate(R.layout.fragment_bouquet_detail, container, false);

		addButton = (FloatingActionButton) rootView2.findViewById(R.id.fab_detail);
		addButton.setOnClickListener(new ActionClickListener(this));

		return rootView2;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	/**
	 * The first block handles detail, timer and movie notifications; its errors are logged. The
	 * bouquet list events after it run in any case, but only once the adapter exists.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		try {
			if ("DETAIL_CLICKED".equals(evt.getPropertyName()))
				expandBottomSheet();
			else if ("SEARCH_COMPLETED".equals(evt.getPropertyName()))
				mainActivity.runOnUiThread(() -> onSearchCompleted(evt));
			else if ("TIMER_DATA_AVAILABLE".equals(evt.getPropertyName()) ||
					"TIMER_REMOVED".equals(evt.getPropertyName()) ||
					"MOVIE_FILE_MOVED".equals(evt.getPropertyName()) ||
					"TIMER_STATE_CHANGED".equals(evt.getPropertyName()) ||
					"TIMER_CONTENT_CHANGED".equals(evt.getPropertyName()))
			{
				if (evt.getNewValue() != null) {
					if (evt.getNewValue() != null && evt.getNewValue() instanceof EventPair) {
						EventPair eventPair = (EventPair) evt.getNewValue();
						// A pair replaces the selection only when it concerns it: either its old
						// event (first) matches the selection, or, when first is null, its new
						// event (second) does. The new event is then also added to the pager's
						// current page.
						if ((eventPair.first != null && eventPair.first.isSameEvent(getSelectedEvent())) || (eventPair.first == null && eventPair.second.isSameEvent(getSelectedEvent()))) {
							eventPair = (EventPair) evt.getNewValue();
							setEvent(eventPair.second);

							pagerAdapter.currentPage().addProgram(eventPair.second);
						}
					} else if (evt.getNewValue() != null && evt.getNewValue() instanceof EpgEvent)
						setEvent((EpgEvent) evt.getNewValue());
				}

				// The views are refreshed on the UI thread even when no pair matched.
				mainActivity.runOnUiThread(this::refreshFromEvent);
			}
			else if ("MOVIE_RENAMED".equals(evt.getPropertyName()))
			{
				// The new name or genre is written to the event field before the refresh is posted
				// to the UI thread.
				if (evt.getNewValue() != null && evt.getNewValue() instanceof String)
					event.setName((String) evt.getNewValue());

				mainActivity.runOnUiThread(this::refreshAfterRename);
			}
			else if ("MOVIE_TAGS_CHANGED".equals(evt.getPropertyName()))
			{
				if (evt.getNewValue() != null && evt.getNewValue() instanceof String)
					event.genre = (String) evt.getNewValue();

				mainActivity.runOnUiThread(this::refreshAfterTagsChange);
			}
		}
		catch (Exception e)
		{
			EpgManager.logError("Error in propertyChange", e);
		}

		if (adapter == null)
			return;

		if ("BOUQUET_SERVICE_LIST_CHANGED".equals(evt.getPropertyName()))
		{
			if (adapter != null) {
				adapter.scrollToPosition(0);
			}
		}
		else if ("BOUQUET_SERVICE_LIST_SCROLL_DOWN".equals(evt.getPropertyName()))
		{
			// The new value must be an Integer. The target is the current row count plus that
			// value; for example, 40 rows and a value of 10 store position 50 for this list and
			// its filter text.
			int newPos = ((ListView) adapter.listView).getCount() +   (int) evt.getNewValue();
			putScrollPosition(((ListView)adapter.listView).getId(), newPos, adapter.filterText);
		}
		else if ("BOUQUET_DATA_AVAILABLE".equals(evt.getPropertyName()))
		{
			// Fresh data restores the saved selection for the current filter, then scrolls back to
			// the top.
			restoreSelection(((ListView)adapter.listView), adapter.filterText);
			adapter.scrollToPosition(0);
		}
	}
}
