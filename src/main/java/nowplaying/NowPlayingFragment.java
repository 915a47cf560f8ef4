/*
 * Shows the current service or movie together with the timers, under a parallax screenshot header.
 * onCreateView registers the fragment with EpgManager as a property listener and builds the header
 * and loading view. onResume calls reloadBouquet, which shows the spinner, rebuilds the adapter
 * (starting a load), queues a task and announces REFRESH_FINISHED. propertyChange hands each known
 * event to a small Runnable on the UI thread. onDestroyView unregisters the fragment and cancels
 * any pending load.
 */
package nowplaying;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.ServiceGroup;
import app.remote.RemoteControlFragment;
import app.tasks.BaseTask;
import app.tasks.NoopAction;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the currently playing service or movie together with the timers.
 */
public class NowPlayingFragment extends DreamFragment implements PropertyChangeListener {

    /**
     * One-based bouquet position read by getBouquet; it is static, so all instances share it.
     */
    public static int index = 1;
    public ParallaxListView listView;
    public NowPlayingAdapter adapter;
    public View rootView;
    public TextView loadingView;

    /**
     * Static accessor the updater Runnables use to find the header and spinner views.
     */
    public static View getRootView(NowPlayingFragment fragment) {
        return fragment.rootView;
    }

    /**
     * Sets the list adapter for the fragment.
     */

    public void setupListAdapter() {
        // loadingView is null until onCreateView has run.
        if (loadingView != null) {
            loadingView.setText(super.getAppResources().getString(R.string.loading_data));
            listView.setEmptyView(loadingView);
        }
        // Each call creates a new adapter whose constructor starts a fresh load; loadingView also
        // serves as its status view.
        adapter = new NowPlayingAdapter(super.mainActivity, R.layout.listitem_now_playing, super.mainActivity, this, listView, loadingView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new EmptyScrollListener(this));

    }

    @Override
    public String getTitle() {
        return super.mainActivity.getString(R.string.actionbar_nowplaying);
    }


    /**
     * Called when the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called when the fragment is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on every view creation and removed again in onDestroyView.
        EpgManager.getInstance(mainActivity).addListener(this);


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_control_now, container, false);

        listView = rootView.findViewById(R.id.ListViewNowPlaying);

        // Add the screenshot view
        ImageView imageView = new ImageView(super.mainActivity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setId(R.id.imageViewScreenshot);

        // AbsListView layout params are used because the header sits inside the list.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);

        listView.addParallaxedHeaderView(imageView);

        // Must exist before onResume calls setupListAdapter, which attaches it as the empty view.
        loadingView = new TextView(super.mainActivity);
        setupScrollListeners(rootView, listView, null, null);

        return rootView;

    }

    /**
     * Called when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // Remove as listener
        EpgManager.getInstance(mainActivity).propertyListeners.remove(this);
        // The adapter is still null if the view is destroyed before any reload.
        if (adapter != null) {
            adapter.cancelLoadTask();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the data from the receiver.
        reloadBouquet();
    }

    /**
     * Called when listeners are called.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Timer events reload even when another fragment is current; the events below act only
        // while this fragment is current.
        if ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new TimerDataRefresher(this));
        }
        if ("TIMER_REMOVED".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new TimerChangeRefresher(this));
        }
        if ("TIMER_STATE_CHANGED".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new TimerChangeRefresher(this));
        }
        if ("TIMER_CONTENT_CHANGED".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new TimerChangeRefresher(this));
        }

        if ("ACTIVE_EVENT_INFORMATION".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(new ActiveEventUpdater(this, event));
        }

        if ("ACTIVE_SCREENSHOT".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(new ScreenshotUpdater(this, event));
        }

        if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(new ViewSettingsRefresher(this));
        }

        if ("POWER_TASK_FINISHED".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(new PowerTaskRefresher(this));
        }

    }

    @Override
    public void finishAction() {
    }

    @Override
    public EpgEvent getSelectedEvent() {
        return null;
    }

    /**
     * Get the data and show.
     */
    @Override
    public void reloadBouquet() {
        // Needs rootView, so this may only run after onCreateView.
        rootView.findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE);

        setupListAdapter();

        TaskManager.getInstance(mainActivity).addTask(new NoopAction("Active service info", BaseTask.TaskPriority.NORMAL));

        // The RemoteControlFragment class name is sent as the event's value.
        EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", (Object) RemoteControlFragment.class.toString());

    }

    @Override
    public View getContentView() {
        return rootView;
    }

    /**
     * Get the current bouquet.
     *
     * @return the current bouquet
     */
    @Override
    public ServiceGroup getBouquet() {
        // index is one-based: index 1 selects element 0. A shorter list falls back to the first
        // bouquet, and a null or empty list gives null.
        List<ServiceGroup> bouquets = EpgManager.getInstance(mainActivity).getBouquets();
        if (bouquets != null) {
            if (bouquets.size() > (index - 1)) {
                return bouquets.get((index - 1));
            } else if (bouquets.size() > 0) {
                return bouquets.get(0);
            }
        }

        return null;
    }

    @Override
    public List<EpgEvent> getEvents() {
        // The now-playing view exposes no event list, so a new empty list is returned.
        return new ArrayList<>();
    }
}
