/*
 * Drives the zapping screen: a grid of picons for the current bouquet, an optional screenshot
 * preview above it, and a now-playing row. The fragment registers with EpgManager as a property
 * listener in onCreateView and removes itself in onDestroyView. propertyChange dispatches on event
 * names and posts its view work to the UI thread. The static flags zapAllActive and providerMode,
 * which ZapProviderFragment also sets, decide whether refreshPicons builds the picon grid or
 * replaces this fragment with a ZapProviderFragment. adjustLayout splits the screen height between
 * preview and grid using the static screenshotHeight.
 */
package app.zapper;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import app.adapter.PiconAdapter;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.remote.RemoteControlFragment;
import app.tasks.BaseTask;
import app.tasks.NoopAction;
import app.tasks.TaskManager;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ZapFragment extends DreamFragment implements PropertyChangeListener {
    /**
     * Pixel height of the last screenshot bitmap, capped to half the screen by adjustLayout; 0
     * means no preview. Being static, it outlives fragment instances.
     */
    public static int screenshotHeight = 0;
    /**
     * When set, refreshPicons opens the provider list in bouquet mode instead of the picon grid.
     */
    public static boolean providerMode = false;
    /**
     * When set, refreshPicons opens the all-services list; selectBouquet with a non-null bouquet
     * clears both flags.
     */
    public static boolean zapAllActive = false;
    public View rootView;
    public PiconAdapter piconAdapter;
    /**
     * Removed from the scroll view's tree observer, and set to null, whenever adjustLayout hides
     * the preview.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener = null;

    /**
     * Because the flags are static, a new ZapFragment whose flags are still set replaces itself
     * with the list fragment as soon as onCreateView calls this method. A PiconAdapter over the
     * current bouquet is built only when both flags are false.
     */
    public void refreshPicons() {
        GridView view = (GridView) rootView.findViewById(R.id.gridViewPicons);

        if (zapAllActive) {
            selectBouquet(null, false);
        } else if (providerMode) {
            selectBouquet(null, true);
        } else {
            piconAdapter = new PiconAdapter(mainActivity, getBouquet(), false, view);
        }
    }

    public final void adjustLayout() {
        final GridView gridViewPicons = (GridView) rootView.findViewById(R.id.gridViewPicons);
        final ScrollView scrollViewImage = (ScrollView) rootView.findViewById(android.support.design.R.id.scrollView);
        TextView nextTitle = (TextView) rootView.findViewById(R.id.eventNameLabel);
        int totalHeight = EpgManager.getInstance(mainActivity).getScreenHeight();

        // The preview may take at most half the screen; e.g. a 1920 px screen caps a 1080 px
        // screenshot at 960, leaving the grid 1920 − 960 − 20 dp.
        int newHeight = totalHeight / 2;
        if (screenshotHeight > newHeight) {
            screenshotHeight = newHeight;
        }

        if (screenshotHeight > 0) {
            Preferences prefs = Preferences.getInstance(mainActivity);
            String prefName = prefs.toProfileKey("check_showpreview_zap");
            // The preview is hidden when the per-profile preview preference is off (it defaults to
            // on), or when the event label shows the receiver-in-standby text.
            if (!(prefs.getPrefs().getBoolean(prefName, true) && !nextTitle.getText().toString().equals(mainActivity.getString(R.string.receiver_instandby)))) {
                scrollViewImage.setVisibility(View.GONE);
                if ((scrollViewImage.getViewTreeObserver() != null) && (scrollListener != null)) {
                    scrollViewImage.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    scrollListener = null;
                }
                // Without a preview, the grid takes the full height minus the action bar and a 20
                // dp margin.
                gridViewPicons.getLayoutParams().height = (totalHeight - EpgManager.getInstance(mainActivity).getActionBarHeight() - EpgManager.dpToPx(20));
            } else {
                scrollViewImage.getLayoutParams().height = screenshotHeight;
                scrollViewImage.setVisibility(View.VISIBLE);
                scrollViewImage.scrollTo(0, 1500);
                gridViewPicons.getLayoutParams().height = totalHeight - screenshotHeight - EpgManager.dpToPx(20);
            }
        } else {
            // With no screenshot (height 0), the grid gets the same height as when the preference
            // hides the preview.
            scrollViewImage.setVisibility(View.GONE);
            if ((scrollViewImage.getViewTreeObserver() != null) && (scrollListener != null)) {
                scrollViewImage.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                scrollListener = null;
            }
            gridViewPicons.getLayoutParams().height = totalHeight - EpgManager.getInstance(mainActivity).getActionBarHeight() - EpgManager.dpToPx(20);
        }
    }

    /**
     * Always hides the loading bar but can only show the row; passing false leaves the row's
     * visibility as it was.
     */
    public final void showNowPlayingRow(boolean visible) {
        final TableRow tableRowNowPlaying = (TableRow) rootView.findViewById(R.id.tableRowNowPlaying);
        final ProgressBar loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBarLoading);
        loadingBar.setVisibility(View.GONE);

        if (visible)
            tableRowNowPlaying.setVisibility(View.VISIBLE);
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public List<EpgEvent> getEvents() {
        // Returns a new empty list on each call; this screen supplies no events.
        return new ArrayList<EpgEvent>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Paired with the removal from propertyListeners in onDestroyView.
        EpgManager.getInstance(mainActivity).addListener(this);
        rootView = inflater.inflate(R.layout.fragment_control_zapper, container, false);

        ParallaxScrollView pScroll = (ParallaxScrollView) rootView
                .findViewById(android.support.design.R.id.scrollView);

        // May replace this fragment at once when zapAllActive or providerMode is still set.
        refreshPicons();

        // Hides the loading bar; the now-playing row keeps its inflated visibility until event
        // information arrives.
        showNowPlayingRow(false);

        setupScrollListeners(rootView, null, null, null);

        return rootView;
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.actionbar_zap);
    }

    @Override
    public void onDestroyView() {
        EpgManager.getInstance(mainActivity).propertyListeners
                .remove(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume runs reloadBouquet, which may queue a task and always sends
        // REFRESH_FINISHED.
        reloadBouquet();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Most branches act only while this fragment is current. This one hides the loading bar,
        // then shows and binds the event into the now-playing row only if the preview preference
        // is on.
        if ("ACTIVE_EVENT_INFORMATION".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(() -> {
                rootView.findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
                Preferences prefs = Preferences.getInstance(mainActivity);
                String prefName = prefs.toProfileKey("check_showpreview_zap");
                if (prefs.getPrefs().getBoolean(prefName, true)) {
                    rootView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.VISIBLE);

                    RemoteControlFragment.bindEvent((EpgEvent) event.getNewValue(), rootView, mainActivity, this, true, true);
                }

            });
        } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName())) {
            // The receiver-switch branch runs even when another fragment is current, and it posts
            // through getActivity() rather than mainActivity. It clears the shared selected
            // service reference before refreshing.
            getActivity().runOnUiThread(() -> {
                resetSelection();
                PiconAdapter.selectedServiceRef = null;
                ZapFragment.this.refreshPicons();

            });
        } else if ("ACTIVE_SERVICE_INFORMATION".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(() -> {
                // Skipped until a PiconAdapter exists. A null service clears the selection and
                // zeroes screenshotHeight, so the following adjustLayout hides the preview.
                if (piconAdapter != null) {
                    reloadBouquet();

                    if (event.getNewValue() != null) {
                        Service2 selectedService = (Service2) event.getNewValue();
                        piconAdapter.setSelectedService(selectedService);
                    } else {
                        piconAdapter.setSelectedService(null);
                        screenshotHeight = 0;
                    }
                    adjustLayout();
                }

            });
        } else if ("CONTROL_BOUQUET_SELECTED".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(() -> {
                // Clears the static selected service reference before the grid is rebuilt or
                // replaced.
                PiconAdapter.selectedServiceRef = null;
                ZapFragment.this.refreshPicons();
            });
        } else if ("ACTIVE_SCREENSHOT".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(() -> {
                if (event.getNewValue() != null) {
                    rootView.findViewById(R.id.imageViewScreenshot).setVisibility(View.VISIBLE);
                    ((ImageView) rootView.findViewById(R.id.imageViewScreenshot)).setImageBitmap((Bitmap) event.getNewValue());
                    // The bitmap's pixel height becomes the preview height, which adjustLayout
                    // then caps.
                    screenshotHeight = ((Bitmap) event.getNewValue()).getHeight();
                    adjustLayout();
                }
            });
        } else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName()) && isCurrentFragment()) {
            // Clears the screenshot and hides both the image and the now-playing row before
            // reloading and laying out again.
            mainActivity.runOnUiThread(() -> {
                ((ImageView) rootView.findViewById(R.id.imageViewScreenshot)).setImageBitmap(null);
                rootView.findViewById(R.id.imageViewScreenshot).setVisibility(View.GONE);
                rootView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.GONE);
                reloadBouquet();
                adjustLayout();
            });
        } else if ("POWER_TASK_FINISHED".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(() -> ZapFragment.this.reloadBouquet());
        } else if ("PICON_ADAPTER_LOADED".equals(event.getPropertyName()) && isCurrentFragment()) {
            mainActivity.runOnUiThread(() -> adjustLayout());
        } else if ("BOUQUET_DATA_CHANGED".equals(event.getPropertyName()) && isCurrentFragment()) {
            // Only this branch checks mainActivity for null before posting.
            if (mainActivity != null) {
                mainActivity.runOnUiThread(() -> {
                    ZapFragment.this.refreshPicons();
                    showNowPlayingRow(false);
                });
            }
        }
    }

    @Override
    public void reloadBouquet() {
        Preferences prefs = Preferences.getInstance(mainActivity);
        String prefName = prefs.toProfileKey("check_showpreview_zap");
        // The NoopAction is queued only when the preview preference is on; the preference reads as
        // true when unset.
        if (prefs.getPrefs().getBoolean(prefName, true))
            TaskManager.getInstance(mainActivity).addTask(
                    new NoopAction("Active service info", BaseTask.TaskPriority.NORMAL));

        // Always sent, with this class's toString as the payload.
        EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", (Object) ZapFragment.class.toString());
    }

    /**
     * A non-null option clears both flags. If it equals one of EpgManager's bouquets, the
     * selection is reset and the grid rebuilt; an unmatched option changes nothing else. A null
     * option opens the list fragment instead: serviceMode true sets providerMode, false sets
     * zapAllActive.
     */
    public void selectBouquet(ServiceGroup option, boolean serviceMode) {

        if (option != null) {
            zapAllActive = false;
            providerMode = false;

            // Matching uses ServiceGroup.equals, and the loop stops at the first match.
            for (ServiceGroup group : EpgManager.getInstance(mainActivity).getBouquets()) {
                if (group.equals(option)) {

                    PiconAdapter.selectedServiceRef = null;
                    refreshPicons();
                    return;
                }
            }
        } else {
            zapAllActive = !serviceMode;
            providerMode = serviceMode;

            FragmentTransaction fragmentTransaction = mainActivity.getFragmentManager().beginTransaction();

            ZapProviderFragment existingZapAll = (ZapProviderFragment) mainActivity.getFragmentManager().findFragmentByTag("ZAP_ALL");
            ZapProviderFragment fragmentZapAll = new ZapProviderFragment();

            fragmentZapAll.bouquetMode = serviceMode;

            // History and MainActivity.currentFragment are updated before the transaction commits,
            // so the new fragment counts as current from this point.
            addToHistory(fragmentZapAll, MainActivity.currentFragment, this);

            MainActivity.currentFragment = fragmentZapAll;

            EpgManager.log("Fragment replace with: " + fragmentZapAll.toString(), false, false, false);
            // The "ZAP_ALL" tag and the back-stack entry let Back undo the replacement and return
            // to this fragment.
            fragmentTransaction.replace(R.id.fragmentContainer, fragmentZapAll, "ZAP_ALL");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            // Rebuilds the options menu for the new fragment.
            mainActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void finishAction() {
    }

    @Override
    public EpgEvent getSelectedEvent() {
        // Returns null; nothing is selected on this screen.
        return null;
    }
}
