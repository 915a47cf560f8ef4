/*
 * Shows a grid of service picons for the current bouquet, or switches to a StreamListFragment when
 * one of two static stream mode flags is set. loadPicons chooses between these two paths.
 * showStreamFragment and StreamListFragment.loadContent set the flags and replace the fragment
 * container. propertyChange receives EpgManager events and posts picon-selection and reload work
 * to the UI thread through the small Runnable classes in this package. The listener registration
 * made in onCreateView is removed in onDestroyView.
 */
package app.stream;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.adapter.PiconAdapter;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class StreamFragment extends DreamFragment implements PropertyChangeListener {

	public View rootView;

	public PiconAdapter piconAdapter;

	/**
	 * Static mode flags shared with StreamListFragment. The setters shown here either set exactly
	 * one of them from the androidtv argument or clear both. While either flag is set, loadPicons
	 * opens the list instead of building picons.
	 */
	public static boolean regularStream = false;
	public static boolean androidTvStream = false;

	public StreamFragment() {
		super();
	}

	/**
	 * Static accessor that the Runnable classes use to reach the adapter. It returns null before
	 * loadPicons has built an adapter, and while a stream mode is set.
	 */
	public static PiconAdapter getPiconAdapter(StreamFragment fragment) {
		return fragment.piconAdapter;
	}

	/**
	 * Needs rootView, so it only works after onCreateView has inflated the layout. With neither
	 * flag set, it replaces piconAdapter with a new one for getBouquet(); otherwise it calls
	 * showStreamFragment without a bouquet, which opens the list in the matching mode.
	 */
	public void loadPicons() {
		GridView gridViewPicons = (GridView) rootView.findViewById(R.id.gridViewPicons);

		if (regularStream)
			showStreamFragment(null, false);
		else if (androidTvStream)
			showStreamFragment(null, true);
		else
			piconAdapter = new PiconAdapter(mainActivity, getBouquet(), true, gridViewPicons);
	}

	@Override
	public void finishAction() {

	}

	@Override
	public String getTitle() {
		return mainActivity.getString(R.string.actionbar_stream);
	}

	@Override
	public EpgEvent getSelectedEvent() {
		return null;
	}

	@Override
	public List<EpgEvent> getEvents() {
		return new ArrayList<EpgEvent>();
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EpgManager.getInstance(mainActivity).addListener(this);
		rootView = inflater.inflate(R.layout.fragment_control_streamer, container, false);

		loadPicons();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		EpgManager.getInstance(mainActivity).propertyListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", StreamFragment.class.toString());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Player-choice and active-service events touch the view only while this fragment is
		// current. The five EPG bouquet-selection events below all just reset the selection.
		if ("STREAMING_PLAYER_CHOSEN".equals(event.getPropertyName())) {
			if (isCurrentFragment())
				mainActivity.runOnUiThread(new StreamingAppUpdater(this, event));
		} else if ("ACTIVE_SERVICE_INFORMATION".equals(event.getPropertyName())) {
			if (isCurrentFragment())
				mainActivity.runOnUiThread(new ServiceInfoUpdater(this, event));
		} else if ("CONTROL_BOUQUET_SELECTED".equals(event.getPropertyName())) {
			// ControlBouquetRunnable clears the static selected service reference and reloads the
			// picons.
			mainActivity.runOnUiThread(new ControlBouquetRunnable(this));
		} else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
			resetSelection();
		} else if ("EPG_TIMELINE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
			resetSelection();
		} else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
			resetSelection();
		} else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(event.getPropertyName())) {
			resetSelection();
		} else if ("EPG_NOW_BOUQUET_SELECTED".equals(event.getPropertyName())) {
			resetSelection();
		} else if ("CONTROL_STREAM_FINISHED".equals(event.getPropertyName())) {
			mainActivity.runOnUiThread(new StreamFinishedRunnable(this, event));
		} else if ("CONTROL_STREAM_ANDROIDTV_FINISHED".equals(event.getPropertyName())) {
			mainActivity.runOnUiThread(new ClearServiceInfoRunnable(this));
		} else if ("BOUQUET_DATA_CHANGED".equals(event.getPropertyName())) {
			// Data changes reload the grid only while this fragment is shown and attached to an
			// activity.
			if (isCurrentFragment()) {
				if (mainActivity != null) {
					mainActivity.runOnUiThread(new BouquetDataChangedRunnable(this));
				}
			}
		}
	}

	@Override
	public void reloadBouquet() {
		EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", StreamFragment.class.toString());
	}

	/**
	 * With a bouquet, both flags are cleared and the picons reload only if that bouquet is in
	 * EpgManager's list; an unknown bouquet does nothing more. Clearing the flags first matters,
	 * because loadPicons would otherwise call back into this method. Without a bouquet, the flags
	 * follow androidtv and a new StreamListFragment replaces the container under tag STREAM_ALL on
	 * the back stack; it runs in bouquet mode for Android TV.
	 */
	public void showStreamFragment(ServiceGroup bouquet, boolean androidtv) {
		try {
			if (bouquet != null) {
				regularStream = false;
				androidTvStream = false;

				for (ServiceGroup ref : EpgManager.getInstance(mainActivity).getBouquets()) {
					if (ref.equals(bouquet)) {
						loadPicons();
						return;
					}
				}
				return;
			}

			regularStream = !androidtv;
			androidTvStream = androidtv;
			FragmentTransaction transaction = mainActivity.getFragmentManager().beginTransaction();
			StreamListFragment epgFragment = (StreamListFragment) mainActivity.getFragmentManager().findFragmentByTag("STREAM_ALL");
			StreamListFragment fr = new StreamListFragment();
			fr.bouquetMode = androidtv;
			addToHistory(fr, MainActivity.currentFragment, this);
			MainActivity.currentFragment = fr;

			EpgManager.log("Fragment replace with: " + fr.toString(), false, false, false);

			transaction.replace(R.id.fragmentContainer, fr, "STREAM_ALL");
			transaction.addToBackStack(null);
			transaction.commit();
			mainActivity.invalidateOptionsMenu();
		} catch (Exception ex) {
			// Ignore
		}
	}
}
