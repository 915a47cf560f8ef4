/*
 * Lists services for streaming, reusing ServiceListFragment for display and event handling.
 * loadContent sets StreamFragment's static mode flags, then replaces the fragment container with a
 * fresh StreamListFragment under tag STREAM_ALL and adds it to the back stack. A SERVICE_CLICKED
 * event passes the clicked service to EpgManager.startScan only while this fragment is current;
 * every other event goes to the superclass.
 */
package app.stream;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.backup.DreamFragment;
import app.backup.ServiceListFragment;
import app.enigma.web.EpgManager;
import app.model2.Service2;
import app.ui.channels.ProviderSelectionFragment;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class StreamListFragment extends ServiceListFragment implements PropertyChangeListener {

	public StreamListFragment() {
		super();
	}

	@Override
	public String getTitle() {
		return mainActivity.getString(R.string.actionbar_stream);
	}

	@Override
	public View getContentView() {
		return null;
	}

	@Override
	public String getListType() {
		return "STREAM";
	}

	/**
	 * Returns the picon screen, not another list fragment.
	 */
	@Override
	public DreamFragment newInstance() {
		return new StreamFragment();
	}

	/**
	 * Mirrors the no-bouquet branch of StreamFragment.showStreamFragment. With androidtv true,
	 * androidTvStream and bouquet mode are set; with false, regularStream is set instead.
	 */
	@Override
	public void loadContent(boolean androidtv) {
		StreamFragment.regularStream = !androidtv;
		StreamFragment.androidTvStream = androidtv;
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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Show the cached service, if there is one
		if (ProviderSelectionFragment.cachedService != null) {
			showServicesFor(ProviderSelectionFragment.cachedService);
		}

		return v;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Clicks stream the service only while this fragment is shown. All other cases go to
		// ServiceListFragment.
		if ("SERVICE_CLICKED".equals(event.getPropertyName()) && isCurrentFragment()) {
			EpgManager.getInstance(mainActivity).startScan((Service2) event.getNewValue(), mainActivity);
		} else
			super.propertyChange(event);
	}

}
