/*
 * Shows the connected receiver's software versions, tuners, disks and network addresses, or an
 * offline text when no device info is loaded. The fragment registers as a property listener in
 * onCreateView and removes itself in onDestroyView. In between, onCreateView, onResume and
 * reloadBouquet queue a "DeviceInfo" task. When a DEVICE_INFO_AVAILABLE event arrives,
 * propertyChange hands a DeviceInfoRefresher to the UI thread, which refills the views from
 * Enigma2Client's current deviceInfo and announces REFRESH_FINISHED.
 */
package app.info;

import app.util.Strings;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model2.Channel2;
import app.model2.Endpoint;
import app.model2.EpgEvent;
import app.model2.NetworkInfo2;
import app.model2.ServiceGroup;
import app.model2.StorageInfo;
import app.tasks.BaseTask;
import app.tasks.GenericTask;
import app.tasks.TaskManager;


import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoFragment extends DreamFragment implements PropertyChangeListener {
    /**
     * One-based position of the bouquet that getBouquet returns; it is static, so all instances
     * share it.
     */
    public static int lastIndex = 1;
    public View rootView;

    /**
     * Static accessor that DeviceInfoRefresher uses to reach the inflated view.
     */
    public static View getRootView(DeviceInfoFragment fragment) {
        return fragment.rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is registered before the views are filled and the task is queued, so a
        // DEVICE_INFO_AVAILABLE event caused by that task reaches this fragment.
        EpgManager.getInstance((Context) mainActivity).addListener(this);
        rootView = inflater.inflate(R.layout.fragment_control_info, container, false);
        // Fills the views with whatever device info is already loaded; if none is loaded, the
        // offline text shows until the event triggers a refill.
        populateViews(rootView);
        TaskManager.getInstance(mainActivity).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.actionbar_info);
    }

    /**
     * Picks the bouquet at lastIndex - 1, falls back to the first one when the list is shorter,
     * and returns null when there are no bouquets. For example, with lastIndex 3 and two bouquets
     * it returns the first.
     */
    @Override
    public ServiceGroup getBouquet() {
        List<ServiceGroup> liste = EpgManager.getInstance((Context) mainActivity).getBouquets();
        if (liste != null && liste.size() > lastIndex - 1) {
            return liste.get(lastIndex - 1);
        }
        if (liste != null && liste.size() > 0) {
            return liste.get(0);
        }
        return null;
    }

    @Override
    public void reloadBouquet() {
        TaskManager.getInstance(mainActivity).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));
    }

    @Override
    public List<EpgEvent> getEvents() {
        // This view has no EPG events, so it returns a new empty list rather than null;
        // getSelectedEvent likewise has nothing to return.
        return new ArrayList();
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public EpgEvent getSelectedEvent() {
        return null;
    }

    @Override
    public void finishAction() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queues the task again on every resume so the info is refreshed whenever the fragment
        // comes back to the foreground.
        TaskManager.getInstance(mainActivity).addTask(new GenericTask("DeviceInfo", BaseTask.TaskPriority.NORMAL));
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onCreateView so later events no longer update the released
        // view.
        EpgManager.getInstance((Context) mainActivity).propertyListeners.remove(this);
        super.onDestroyView();
    }

    // Shows the receiver's device info, or the offline text when none is available
    public void populateViews(View view) {
        // Nothing happens when the view is null or the layout lacks the offline text or the scroll
        // view.
        if (view != null) {
            NetworkInfo2 device = Enigma2Client.getInstance().deviceInfo;
            TextView tv = (TextView)view.findViewById(R.id.textViewOffline);
            ScrollView sc = (ScrollView)view.findViewById(R.id.scrollViewDeviceInfo);
            if (tv != null && sc != null) {
                if (device == null) {
                    tv.setVisibility(View.VISIBLE);
                    sc.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.GONE);
                    sc.setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.textViewE2Version)).setText(device.e2Version);
                    ((TextView)view.findViewById(R.id.textViewImageVersion)).setText(device.imageVersion);
                    ((TextView)view.findViewById(R.id.textViewModel)).setText(device.model);
                    ((TextView)view.findViewById(R.id.textViewWebIfVersion)).setText(device.webIfVersion);
                    String tuner = "";
                    // Each block starts with a count line followed by one entry per item. Each
                    // entry's builder, its last value and a newline are passed to
                    // Strings.appendToString, whose result replaces the accumulated text.
                    tuner = tuner + mainActivity.getString(R.string.count) + device.channels.size() + "\n";
                    for (Channel2 s : device.channels) {
                        tuner = Strings.appendToString(Strings.newBuilder(tuner).append(s.name).append(" "), s.type, "\n");
                    }
                    ((TextView)view.findViewById(R.id.textViewTuner)).setText(tuner);
                    String netInfo = "";
                    netInfo = netInfo + mainActivity.getString(R.string.count_hdd) + device.disks.size() + "\n";
                    for (StorageInfo s : device.disks) {
                        netInfo = Strings.appendToString(Strings.newBuilder(netInfo).append(s.label).append(" ").append(s.name).append(" ").append(mainActivity.getString(R.string.free_space)), s.size, "\n");
                    }
                    ((TextView)view.findViewById(R.id.textViewHDD)).setText(netInfo);
                    String network = "";
                    // The network count covers only the addresses getValidAddresses returns,
                    // matching the entries listed below it.
                    network = network + mainActivity.getString(R.string.count_net) + device.getValidAddresses().size() + "\n";
                    for (Endpoint e : device.getValidAddresses()) {
                        network = Strings.appendToString(Strings.newBuilder(network).append(e.name).append(" IP: ").append(e.address).append(" (").append(e.netmask).append(") MAC: "), e.mac, "\n");
                    }
                    ((TextView)view.findViewById(R.id.textViewNetwork)).setText(network);
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Other property names are ignored. The refresh is posted with runOnUiThread because views
        // may only be changed on the UI thread, whichever thread sent the event.
        if ("DEVICE_INFO_AVAILABLE".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new DeviceInfoRefresher(this));
        }
    }
}
