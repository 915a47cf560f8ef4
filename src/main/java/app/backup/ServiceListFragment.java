/*
 * Base for service list screens built on ProviderSelectionFragment whose rows cannot be selected.
 * replaceFragment either shows a given bouquet or reloads the current one. To show a bouquet, it
 * swaps in a fresh fragment from newInstance(), records history and resets the stream and zap mode
 * flags. With no bouquet it asks the subclass to reload its current content. reloadBouquet only
 * broadcasts REFRESH_FINISHED, tagged with the concrete class name.
 */
package app.backup;

import android.app.FragmentTransaction;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;
import app.stream.StreamFragment;
import app.ui.channels.ProviderSelectionFragment;
import app.zapper.ZapFragment;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeListener;

public abstract class ServiceListFragment extends ProviderSelectionFragment implements PropertyChangeListener {

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public int getServiceLayout() {
		return R.layout.listitem_service;
	}

	@Override
	public void reloadBouquet() {
		EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners("REFRESH_FINISHED", getClass().toString());
	}

	public void replaceFragment(ServiceGroup bouquetToSelect, boolean force) {
		if (bouquetToSelect != null) {
			FragmentTransaction fragmentTransition = DreamFragment.mainActivity.getFragmentManager().beginTransaction();

			DreamFragment newFragment = newInstance();
			newFragment.setBouquet(bouquetToSelect);
			// addToHistory must receive the previous MainActivity.currentFragment, so it is called
			// before the next line overwrites it.
			addToHistory(newFragment, MainActivity.currentFragment, this);
			MainActivity.currentFragment = newFragment;
			EpgManager.log("Fragment replace with: " + newFragment.toString(), false, false, false);
			// The transaction is tagged with getListType() and added to the back stack, so back
			// navigation returns to this list.
			fragmentTransition.replace(R.id.fragmentContainer, newFragment, getListType());
			fragmentTransition.addToBackStack(null);
			fragmentTransition.commit();
			DreamFragment.mainActivity.invalidateOptionsMenu();

			// Opening a new list clears the static stream and zap mode flags.
			StreamFragment.regularStream = false;
			StreamFragment.androidTvStream = false;

			ZapFragment.zapAllActive = false;
			ZapFragment.providerMode = false;
		} else {
			loadContent(force);
		}
	}

	public abstract void loadContent(boolean force);
}
