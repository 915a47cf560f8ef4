/*
 * Zapper-specific ServiceListFragment that lists providers or bouquets through a
 * ProviderCursorAdapter. A clicked service becomes a high-priority ZapAction on TaskManager, and
 * other events go to the parent's propertyChange. loadContent switches between all-services and
 * bouquet mode by replacing itself with a fresh ZapProviderFragment under the "ZAP_ALL" tag.
 * newInstance hands back a ZapFragment rather than this class.
 */
package app.zapper;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.backup.DreamFragment;
import app.backup.ServiceListFragment;
import app.enigma.web.EpgManager;
import app.model2.Service2;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;
import app.ui.channels.ProviderCursorAdapter;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ZapProviderFragment extends ServiceListFragment implements
        PropertyChangeListener {

    @Override
    public String getListType() {
        // Identifies this list as "ZAPPER" to the parent class.
        return "ZAPPER";
    }

    @Override
    public void loadProviders() {
        // The list is hidden and the progress bar shown before the adapter is attached; this
        // method does not reveal the list again.
        this.providerList = (ListView) this.rootView
                .findViewById(R.id.listViewProviders);
        providerList.setVisibility(View.GONE);
        rootView.findViewById(R.id.progressBarLoadingProvider).setVisibility(
                View.VISIBLE);
        // The adapter receives bouquetMode and page from the parent class, so the same fragment
        // serves both the provider list and the bouquet list.
        this.providerAdapter = new ProviderCursorAdapter(mainActivity,
                R.layout.listitem_provider, mainActivity,
                this, providerList, bouquetMode, page, 0);
        providerList.setAdapter(providerAdapter);
    }

    @Override
    public DreamFragment newInstance() {
        return new ZapFragment();
    }

    @Override
    public void loadContent(boolean isAdapterView) {

        // Follows the same steps as ZapFragment.selectBouquet with a null option; e.g.
        // isAdapterView true sets providerMode and the new fragment's bouquetMode, and clears
        // zapAllActive.
        ZapFragment.zapAllActive = !isAdapterView;
        ZapFragment.providerMode = isAdapterView;

        FragmentTransaction fragmentTransaction = mainActivity.getFragmentManager().beginTransaction();

        ZapProviderFragment existingZapAll = (ZapProviderFragment) mainActivity.getFragmentManager().findFragmentByTag("ZAP_ALL");
        ZapProviderFragment fragmentzapAll = new ZapProviderFragment();
        fragmentzapAll.bouquetMode = isAdapterView;

        // As in ZapFragment, history and the current fragment are set before the commit.
        addToHistory(fragmentzapAll, MainActivity.currentFragment, this);

        MainActivity.currentFragment = fragmentzapAll;

        EpgManager.log("Fragment replace with: " + fragmentzapAll.toString(), false, false, false);

        fragmentTransaction.replace(R.id.fragmentContainer, fragmentzapAll, "ZAP_ALL");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        mainActivity.invalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.actionbar_zap);
    }

    @Override
    public View getContentView() {
        // Returns null, unlike ZapFragment, which returns its root view.
        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // Acts only while this fragment is current. The event's new value must be a Service2; its
        // serviceName labels the queued task.
        if ("SERVICE_CLICKED".equals(event.getPropertyName()) && isCurrentFragment()) {
            TaskManager
                    .getInstance(mainActivity)
                    .addTask(
                            new ZapAction("Zap to "
                                    + ((Service2) event.getNewValue()).serviceName,
                                    BaseTask.TaskPriority.HIGH, (Service2) event.getNewValue()));
        } else
            super.propertyChange(event);
    }

}
