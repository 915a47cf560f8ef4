/*
 * Runs the bouquet list screen: it fills a BouquetCursorAdapter2 with a background BouquetDataTask
 * and opens the create-bouquet dialog from its add button. onCreateView builds the adapter and
 * starts the first load. onResume reloads only when the page reports that a refresh is needed.
 * From onCreateView until onDestroyView it listens to EpgManager for data arrival, toast messages
 * and receiver profile switches.
 */
package app.ui.channels;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.single.EpgSingleFragment;
import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.BouquetDataTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Shows a list of bouquets
 */
public class BouquetListFragment extends DreamFragment implements PropertyChangeListener {

	/**
	 * Created in onCreateView. getSelectedEvent, getEvents, propertyChange and reloadBouquet use
	 * it without a null check, so they depend on the view having been created.
	 */
	public BouquetCursorAdapter2 adapter;

	public View rootView;

	public FloatingActionButton addButton;

	public ListView listView;

	/**
	 * Static flags shared by all instances; onViewCreated clears needsRefresh the first time a
	 * view is created after it was set.
	 */
	public static boolean needsRefresh = false;
	public static EpgEvent pendingService = null;

	@Override
	public void showDetailEpgView(Activity ctx, EpgEvent pTimer, View selectedView, String position, boolean animate,
								  boolean fullScreen) {
		BouquetCursorAdapter2 currentAdapter = adapter;
		super.showDetailEpgView(ctx, pTimer, selectedView, position, animate,	fullScreen);
	}

	@Override
	public String getTitle()
	{
		return mainActivity.getString(R.string.bq_editor_title);
	}

	@Override
	public View getContentView()
	{
		return rootView;
	}

	@Override
	public EpgEvent getSelectedEvent() {
		return adapter.currentEvent;
	}

	/**
	 * When the adapter holds no programs but has a current event, that event is added to the list
	 * getPrograms returns, so callers get at least the selection.
	 */
	@Override
	public List<EpgEvent> getEvents()
	{
		// Check for empty list
		if (adapter.getPrograms().size() == 0 && adapter.currentEvent != null)
			adapter.getPrograms().add(adapter.currentEvent);

		return adapter.getPrograms();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Added here and removed in onDestroyView, so notifications reach this fragment only while
		// its view exists.
		EpgManager.getInstance(mainActivity).addListener(this);

		rootView = inflater.inflate(R.layout.fragment_bouquet, container, false);

		// Add bouquet handler
		addButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
		addButton.setOnClickListener(new CreateBouquetClickListener(this));

		listView = (ListView) rootView.findViewById(R.id.listViewBouquets);

		adapter = new BouquetCursorAdapter2(mainActivity, R.layout.listitem_bouquet, null, new String[] {},
				new int[] {}, 0, getActivity(), this, listView, null, false, "BouquetList", page, 0);
		listView.setAdapter(adapter);

		setupScrollListeners(rootView, listView, null, null);

		// Runs after the adapter is attached because reloadBouquet scrolls through the adapter.
		reloadBouquet();

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		// Remove property listeners
		EpgManager.getInstance(mainActivity).propertyListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The first load happens in onCreateView; on resume, a reload runs only when the page
		// needs a refresh.
		if (isPageRefreshNeeded())
			reloadBouquet();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Clearing the static flag means only one view creation acts on it.
		if (BouquetListFragment.needsRefresh) {
			BouquetListFragment.needsRefresh = false;
			EpgEvent localEvent = pendingService;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// When bouquet data arrives, the list jumps to the top and a REFRESH_FINISHED notice
		// carrying EpgSingleFragment's class name goes to the other listeners.
		if ("BOUQUET_DATA_AVAILABLE".equals(evt.getPropertyName()))
		{
			adapter.scrollToPosition(0);
			EpgManager.getInstance(getActivity()).notifyListeners("REFRESH_FINISHED", EpgSingleFragment.class.toString());
		}
		else if ("SNACK_MESSAGE".equals(evt.getPropertyName()))
		{
			// The toast is posted on the UI thread, and the event's new value is cast to String
			// for the message.
			mainActivity.runOnUiThread(() -> {
				try {
					Toast.makeText(mainActivity, (String)evt.getNewValue(), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}

			});

		}
		else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(evt.getPropertyName()))
		{
			// A receiver profile switch reloads the list on the UI thread through ReloadRunnable.
			getActivity().runOnUiThread(new ReloadRunnable(this));
		}
	}

	/**
	 * Scrolls to the top first, then queues a background-priority BouquetDataTask to reload the
	 * bouquets.
	 */
	@Override
	public void reloadBouquet() {

		adapter.scrollToPosition(0);
		TaskManager.getInstance(mainActivity).addTask(new BouquetDataTask("Bouquet update", BaseTask.TaskPriority.BACKGROUND, true, true, false));
	}

	/**
	 * Only refreshes the adapter, and skips even that before onCreateView has run.
	 */
	@Override
	public void finishAction() {
		if (adapter != null)
			adapter.refresh();
	}
}
