/*
 * Shows the program guide of one service at a time, in a ViewPager with one page per service of
 * the current bouquet. setupViews builds the pager, adapter, title views and page indicator.
 * Tapping a title opens a bouquet or service sheet, and the sheet's filter string matches an event
 * name that propertyChange handles. The fragment registers with EpgManager in onCreateView and
 * unregisters in onDestroyView, and propertyChange routes each event by name. Static fields carry
 * pending navigation and the last page position from one instance to the next.
 */
package app.epg.single;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.dialogs.BouquetSelectionSheet;
import app.dialogs.ServiceSelectionSheet;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.listeners.Preferences;
import app.listeners2.TimerEditFragment;
import app.model2.EpgEvent;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class EpgSingleFragment extends DreamFragment implements PropertyChangeListener {

    /**
     * Read and cleared in onViewCreated; when set, a non-null pendingBouquet opens the detail view
     * once.
     */
    public static boolean pendingRefresh;
    public static EpgEvent pendingBouquet;
    /**
     * Written by onPageChanged and returned by getViewMode; being static, it outlives a recreated
     * fragment.
     */
    public static int lastPosition;
    public View rootView;
    public EpgSinglePager adapter;
    public ViewPager pager;
    /**
     * Set by reloadBouquet and cleared when data for the current service arrives; that is when
     * REFRESH_FINISHED is broadcast, at most once per reload.
     */
    public boolean refreshPending;
    public TextView bouquetTitle;
    public TextView servicesTitle;
    public BouquetSelectionSheet bouquetDialog;
    public ServiceSelectionSheet serviceDialog;

    /**
     * Called from onCreateView and again on VIEWSETTINGS_CHANGED, so each call replaces the
     * adapter, the click listeners and the indicator. With a null bouquet it returns before
     * anything is built, which leaves adapter and the titles null; that is why other methods check
     * them for null.
     */
    public final void setupViews() {

        if (getBouquet() == null) {
            EpgManager.log("ERROR: FragmentEPGSingle bouquet is null", false, false, false);
            return;
        }

        this.pager = (ViewPager) rootView.findViewById(R.id.viewpager_single_epg);

        // This one index is pushed to the static page index, the adapter, the pager and the
        // indicator, so all of them start on the selected service's page.
        int idx = getBouquet().indexOf(getService());

        EpgSinglePager.currentPageIndex = idx;
        this.adapter = new EpgSinglePager(mainActivity, getBouquet(), getService(), this);
        adapter.setCurrentIndex(idx);

        this.pager.setAdapter(adapter);

        pager.setCurrentItem(idx);
        adapter.setCurrentItem(idx, false);

        updatePicon();

        this.bouquetTitle = (TextView) rootView.findViewById(R.id.textview_bouquet);
        this.bouquetTitle.setText(getBouquet().title);
        this.bouquetTitle.setOnClickListener(view -> {

            // A new sheet is built on every click; its filter equals the event name that
            // propertyChange handles for a chosen bouquet.
            bouquetDialog = new BouquetSelectionSheet();
            bouquetDialog.source = this;
            bouquetDialog.filter = "EPG_SINGLE_BOUQUET_SELECTED";
            bouquetDialog.show(mainActivity.getSupportFragmentManager(), bouquetDialog.getTag());
        });

        this.servicesTitle = (TextView) rootView.findViewById(R.id.textview_services);
        // The service can be null, for example after a bouquet switch clears it, and then the
        // title is empty.
        this.servicesTitle.setText(getService() != null ? getService().serviceName : "");
        this.servicesTitle.setOnClickListener(v -> {

            serviceDialog = new ServiceSelectionSheet();
            serviceDialog.source = this;
            serviceDialog.filter = "EPG_SINGLE_SERVICE_SELECTED";
            serviceDialog.show(mainActivity.getSupportFragmentManager(), serviceDialog.getTag());
        });

        setPageIndicator((CustomTitlePageIndicator) rootView.findViewById(R.id.titles));

        getPageIndicator(this).setViewPager(this.pager);
        getPageIndicator(this).setCurrentItem(idx);
        // Page changes reach this fragment through PageChangeListener, which lets onPageChanged
        // record the position.
        getPageIndicator(this).setOnPageChangeListener(new PageChangeListener(EpgSingleFragment.this));
    }

    /**
     * The picon is shown only when the profile-scoped check_usepicons preference (default true) is
     * on and a cached bitmap exists for the service reference; a null service looks up an empty
     * reference. In every other case the button is set to GONE, so it takes no layout space.
     */
    public final void updatePicon() {

        final ImageButton iconImage = (ImageButton) rootView.findViewById(R.id.imageButtonPicon);

        Preferences prefs = Preferences.peekInstance();
        boolean usePicons = prefs.getPrefs().getBoolean(prefs.toProfileKey("check_usepicons"), true);

        if (usePicons) {
            String serviceRef = getService() != null ? getService().getServiceRef() : "";
            Bitmap cachedBMP = EpgManager.getInstance(mainActivity).getPicon(serviceRef, true);

            if (cachedBMP != null) {
                iconImage.setVisibility(View.VISIBLE);
                // The cached bitmap is passed through whitenBitmap before it is shown.
                iconImage.setImageBitmap(EpgManager.getInstance(mainActivity).whitenBitmap(cachedBMP, false));
            } else
                iconImage.setVisibility(View.GONE);
        } else
            iconImage.setVisibility(View.GONE);
    }

    @Override
    public EpgEvent getSelectedEvent() {
        // The adapter is null when setupViews returned early, so callers must accept null.
        return adapter != null ? adapter.currentEvent() : null;
    }

    @Override
    public List<EpgEvent> getEvents() {
        return adapter != null ? adapter.currentEvents() : null;
    }

    @Override
    public int getViewMode() {
        // Returns the last pager position, not a separate mode value.
        return lastPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registering before setupViews means events can arrive as soon as the views exist;
        // onDestroyView undoes this.
        EpgManager.getInstance(mainActivity).addListener(this);
        this.rootView = inflater.inflate(R.layout.fragment_epg_single, container, false);

        setupViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops events from updating views that no longer exist.
        EpgManager.getInstance(mainActivity).propertyListeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Every resume forces the pages to refresh.
        if (adapter != null)
            adapter.refreshPages(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The indicator is null if setupViews exited early.
        if (getPageIndicator(this) != null)
            getPageIndicator(this).refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // At most one pending action runs per view creation, checked in this order: pending
        // refresh, timer editor, auto-timer editor. Each flag is cleared before acting, so it
        // fires only once.
        if (pendingRefresh) {
            pendingRefresh = false;

            if (pendingBouquet != null)
                showDetailEpgView(mainActivity, pendingBouquet, null, null, false, false);
        } else if (TimerEditFragment.pendingFlag) {
            TimerEditFragment.pendingFlag = false;

            showTimerEditor(mainActivity, TimerEditFragment.addMode, TimerEditFragment.timer);
        } else if (AutoTimerEditFragment.isLoaded) {
            AutoTimerEditFragment.isLoaded = false;

            showAutoTimerEditor(mainActivity, AutoTimerEditFragment.settings, AutoTimerEditFragment.isReadOnly, false);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (getPageIndicator(this) != null)
            getPageIndicator(this).refresh();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        // Only data for the displayed service counts. The UI work goes through runOnUiThread, so
        // it runs on the main thread whichever thread fired the event.
        if ("EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName()) && getService() != null && getService().equals(evt.getNewValue())) {

            mainActivity.runOnUiThread(() -> {

                if (adapter != null)
                    adapter.refreshPage(false);

                if (refreshPending) {
                    refreshPending = false;
                    EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", (Object) EpgSingleFragment.class.toString());
                }
            });
        } else if ("VIEWSETTINGS_CHANGED".equals(evt.getPropertyName()))
            setupViews();
        else if ("SPINNER_SERVICE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            // The title views exist only after setupViews has run.
            if (this.servicesTitle != null)
                this.servicesTitle.setText(getService() != null ? getService().serviceName : "");
        } else if ("BOUQUET_DATA_AVAILABLE".equals(evt.getPropertyName()))
            ; // no action needed
        else if ("BOUQUET_DATA_CHANGED".equals(evt.getPropertyName()))
            ; // no action needed
        else if ("SPINNER_BQ_AVAILABLE".equals(evt.getPropertyName())) {
            if (this.bouquetTitle != null)
                this.bouquetTitle.setText(getBouquet() != null ? getBouquet().title : "");
        } else if ("EPG_NOW_BOUQUET_SELECTED".equals(evt.getPropertyName()))
            resetSelection();
        else if ("EPG_TIMELINE_BOUQUET_SELECTED".equals(evt.getPropertyName()))
            resetSelection();
        else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(evt.getPropertyName()))
            resetSelection();
        else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(evt.getPropertyName()))
            resetSelection();
        else if ("CONTROL_BOUQUET_SELECTED".equals(evt.getPropertyName()))
            resetSelection();
        else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(evt.getPropertyName())) {

            // A new bouquet clears the service and moves to page 0. refreshView runs once before
            // the move and once after it, with different first flags. The picon and service title
            // are updated after the service is cleared, and the scroll position kept for the
            // visible page is dropped. This branch needs setupViews to have succeeded, because
            // bouquetTitle, adapter and pager are used without null checks.
            if (bouquetDialog != null)
                bouquetDialog.dismiss();

            bouquetTitle.setText(getBouquet().title);

            setBouquet(getBouquet());
            setService((Service2) null);

            adapter.setCurrentIndex(0);

            adapter.refreshView(false, true);

            pager.setCurrentItem(0);
            adapter.setCurrentItem(0, false);

            adapter.refreshView(true, true);

            updatePicon();

            servicesTitle.setText(getService() != null ? getService().serviceName : "");

            stopSwipeRefresh();

            // Page views are found by an id equal to their pager position, so the adapter must
            // give them ids that way; the result is null when the page is not laid out yet.
            RecyclerView currentView = (RecyclerView) pager.findViewById(pager.getCurrentItem());
            if (currentView != null) {
                removeScrollPosition(currentView.getId());
                updateRefreshState(currentView);
            }
        } else if ("EPG_SINGLE_SERVICE_SELECTED".equals(evt.getPropertyName())) {

            new StringBuilder("FragmentEPGSingle.EPG_SINGLE_SERVICE_SELECTED: ").append(evt.getNewValue()).toString();

            if (serviceDialog != null)
                serviceDialog.dismiss();

            // A service change updates the title and picon first, then moves every component to
            // the service's index, with one refreshView instead of the two used in the bouquet
            // case.
            servicesTitle.setText(getService() != null ? getService().serviceName : "");
            updatePicon();

            // The bouquet is used without a null check, so this needs a loaded bouquet.
            int idx = getBouquet().indexOf(getService());

            adapter.setCurrentIndex(idx);

            pager.setCurrentItem(idx);
            adapter.setCurrentItem(idx, false);

            adapter.refreshView(false, true);

            stopSwipeRefresh();

            RecyclerView currentView = (RecyclerView) pager.findViewById(pager.getCurrentItem());
            if (currentView != null) {
                removeScrollPosition(currentView.getId());
                updateRefreshState(currentView);
            }
        } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(evt.getPropertyName())) {

            // A receiver switch clears the page cache, resets the selection and rewrites both
            // titles from the new state. Only after that does the view refresh, so the pages are
            // redrawn with the switched data.
            getActivity().runOnUiThread(() -> {
                if (page != null)
                    ((EpgSinglePager) page).clearCache((Integer) null);

                resetSelection();

                if (bouquetTitle != null)
                    bouquetTitle.setText(getBouquet() != null ? getBouquet().title : "");

                if (servicesTitle != null)
                    servicesTitle.setText(getService() != null ? getService().serviceName : "");

                if (page != null)
                    ((BasePagerAdapter) page).refreshView(true, true);
            });
        }
    }

    @Override
    public void reloadBouquet() {

        // The flag is set before the reload starts, so the data event that ends the reload can
        // report completion.
        refreshPending = true;

        if (adapter != null)
            adapter.refreshPage(true);
    }

    @Override
    public void finishAction() {

        // Does nothing when setupViews never built an adapter.
        if (adapter != null)
            adapter.resetCurrentPage();
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void onPageChanged(int position) {
        // Stored in the static field, so getViewMode reports it even on a new instance.
        lastPosition = position;
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.channelepg);
    }
}
