/*
 * Shows the "now" programme overview as a ViewPager driven by EpgNowPagerAdapter, with a title
 * page indicator and three labels that open bouquet, service and time selection sheets. Each sheet
 * gets this fragment as source and a filter name, and a selection comes back as a property change
 * event through EpgManager's listener list, which the fragment joins in onCreateView and leaves in
 * onDestroyView. propertyChange dispatches on the event name to relabel the bouquet, open the
 * single-service EPG, jump to a page, or reset and reload. Static pending flags let other screens
 * queue a view that opens once this fragment's view is created. onResume re-syncs the adapter with
 * the pager, then chooses between a full reload and a page refresh.
 */
package app.epg.pager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.dialogs.BouquetSelectionSheet;
import app.dialogs.ServiceSelectionSheet;
import app.dialogs.TimeSelectionSheet;
import app.enigma.web.EpgManager;
import app.epg.single.EpgSingleFragment;
import app.listeners2.TimerEditFragment;
import app.model2.EpgEvent;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class EpgNowFragment extends DreamFragment implements PropertyChangeListener {


    /**
     * Stays null until onCreateView, so getSelectedEvent and getEvents return null before the view
     * exists.
     */
    public EpgNowPagerAdapter pagerAdapter = null;

    public View rootView;
    public ViewPager viewPager;

    /**
     * Static, so shared by every instance; onViewCreated clears a flag as it acts on it, so each
     * queued request opens a view at most once.
     */
    public static boolean eventPending;
    public static boolean reloadPending;

    /**
     * Only read when eventPending is set; if it is null, the flag is still cleared and nothing
     * opens.
     */
    public static EpgEvent pendingEvent;

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.overview);
    }

    /**
     * Static accessor that PageChangeListener uses to reach the adapter of the fragment it was
     * built with.
     */
    public static EpgNowPagerAdapter getPagerAdapter(EpgNowFragment f) {
        return f.pagerAdapter;
    }

    @Override
    public EpgEvent getSelectedEvent() {

        if (pagerAdapter != null) {
            return pagerAdapter.currentEvent();
        }

        return null;
    }

    @Override
    public List<EpgEvent> getEvents() {

        if (pagerAdapter != null) {
            return pagerAdapter.currentEvents();
        }

        return null;

    }

    /**
     * -1 means no row is remembered; PageChangeListener stores the first visible row position of
     * the page being left here.
     */
    public static int selectedIndex = -1;
    public TextView bouquetTextView;
    public TextView servicesTextView;
    public TextView timeTextView;
    /**
     * Each sheet is kept in a field so propertyChange can dismiss it when its selection event
     * arrives.
     */
    public TimeSelectionSheet dialog;
    public ServiceSelectionSheet serviceDialog;
    public BouquetSelectionSheet bouquetDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Paired with the direct removal from propertyListeners in onDestroyView, so events stop
        // once the view is gone.
        EpgManager.getInstance(mainActivity).addListener(this);

        // The inflated layout is reused when the view is recreated, so the lookups and listeners
        // below are re-applied to the same views each time.
        if (rootView == null)
            rootView = inflater.inflate(
                    R.layout.fragment_epg_now, container, false);

        setPageIndicator((CustomTitlePageIndicator) rootView.findViewById(R.id.titles_epg_now));
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_epg_now);

        bouquetTextView = (TextView) rootView.findViewById(R.id.textview_bouquet);
        if (getBouquet() != null) { bouquetTextView.setText(getBouquet().name3); }
        else { bouquetTextView.setText("");}
        // A new sheet is built on every click; the filter strings given to the sheets match the
        // names handled in propertyChange, so renaming one means renaming the other.
        bouquetTextView.setOnClickListener(v -> {
            bouquetDialog = new BouquetSelectionSheet();
            ((BouquetSelectionSheet) bouquetDialog).source = EpgNowFragment.this;
            ((BouquetSelectionSheet) bouquetDialog).filter = "EPG_NOW_BOUQUET_SELECTED";
            bouquetDialog.show(mainActivity.getSupportFragmentManager(), bouquetDialog.getTag());
        });

        servicesTextView = (TextView) rootView.findViewById(R.id.textview_services);
        servicesTextView.setOnClickListener(v -> {
            serviceDialog = new ServiceSelectionSheet();
            ((ServiceSelectionSheet)serviceDialog).source = EpgNowFragment.this;
            ((ServiceSelectionSheet)serviceDialog).filter = "EPG_NOW_SERVICE_SELECTED";
            serviceDialog.show(mainActivity.getSupportFragmentManager(), serviceDialog.getTag());
        });

        timeTextView = (TextView) rootView.findViewById(R.id.textview_time);
        timeTextView.setOnClickListener(v -> {
            dialog = new TimeSelectionSheet();
            ((TimeSelectionSheet)dialog).source = EpgNowFragment.this;
            ((TimeSelectionSheet)dialog).filter = "EPG_NOW_TIME_SELECTED";
            ((TimeSelectionSheet)dialog).title = timeTextView.getText();
            dialog.show(mainActivity.getSupportFragmentManager(), dialog.getTag());
        });

         EpgManager.log("createEPGNowPagerAdapter", false, false, false);
         // A fresh adapter is built on every view creation; its own current item is re-applied
         // before it is attached, and the pager is moved to that item so both start on the same
         // page.
         pagerAdapter = new EpgNowPagerAdapter(mainActivity, this);
         pagerAdapter.setCurrentItem(pagerAdapter.getCurrentItem(), false);
         viewPager.setAdapter(pagerAdapter);
         viewPager.setCurrentItem((pagerAdapter).getCurrentItem());

        // The time label is reset to the generic string on every view creation, not to a
        // previously chosen time.
        timeTextView.setText(R.string.time);

        pageIndicator.setViewPager(viewPager);

        // The menu or its sort item may be absent, so the sort action is hidden only when both
        // exist.
        if (mainActivity != null)
        if (mainActivity.getMenu() != null && mainActivity.getMenu().findItem(R.id.menu_sort) != null)
            mainActivity.getMenu().findItem(R.id.menu_sort).setVisible(false);

        // Registered after setViewPager so the listener is attached once the indicator is bound to
        // the pager.
        pageIndicator.setOnPageChangeListener(new PageChangeListener(this));

        return rootView;
    }


    @Override
    public void onDestroyView() {

        EpgManager.getInstance(mainActivity).propertyListeners.remove(this);

        // Refreshes all pages before the view is torn down by the superclass.
        if (pagerAdapter != null)
            pagerAdapter.refreshAll();

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The else-if chain handles only the first pending request in this order; any other flag
        // that is also set stays set until a later view creation.
        super.onViewCreated(view, savedInstanceState);

        // Open a view that was requested while this fragment was not shown
        if (reloadPending)
        {
            reloadPending = false;

            // No source view or title is passed, unlike the service selection path in
            // propertyChange.
            showSingleEpgView(mainActivity, getBouquet(), getService(), null, null);
        }
        else if (eventPending)
        {
            eventPending = false;

            if (pendingEvent != null) {
                showDetailEpgView(mainActivity,
                        pendingEvent, null, null, false, false);
            }
        }
        else
        if (TimerEditFragment.pendingFlag)
        {
            TimerEditFragment.pendingFlag = false;
            // Reads the editor's mode and timer from TimerEditFragment's static state.
            showTimerEditor(mainActivity, TimerEditFragment.addMode, TimerEditFragment.timer);
        }
        else if (AutoTimerEditFragment.isLoaded)
        {
            AutoTimerEditFragment.isLoaded = false;
            showAutoTimerEditor(mainActivity, AutoTimerEditFragment.settings, AutoTimerEditFragment.isReadOnly, false);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {

        super.onViewStateRestored(savedState);

        // The indicator is only set in onCreateView, so it is checked before use here and in
        // onStart.
        if (pageIndicator != null)
            pageIndicator.refresh();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (pageIndicator != null)
            pageIndicator.refresh();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (rootView != null)
        {
            TextView tv = (TextView) rootView.findViewById(R.id.textViewEPGNowLoading);

            if (tv != null)
                tv.setText(getAppResources().getString(R.string.loading_data));
        }

        // When pager and adapter disagree, the pager wins: for example, pager on 3 and adapter on
        // 1 sets both the adapter's currentIndex and the static pageIndex to 3.
        if (viewPager != null && pagerAdapter != null && viewPager.getCurrentItem() != pagerAdapter.getCurrentItem()) {
            EpgManager.log("!!! ViewPager item differs from pageAdapter " + viewPager.getCurrentItem() + " != " + pagerAdapter.getCurrentItem(), false, false, false);
            EpgNowPagerAdapter.pageIndex = pagerAdapter.currentIndex = viewPager.getCurrentItem();
        }

        // A missing page or one that needs a refresh triggers a full reload. Otherwise only the
        // pages are refreshed.
        if (page == null || page.isRefreshNeeded())
        {
            // Overview data is fetched only when a refresh is needed, but the visible views are
            // refreshed either way.
            if (isPageRefreshNeeded()) {
                EpgManager.getInstance(mainActivity).getOverviewItems(false, true, 0);
                pageIndicator.invalidate();
            }

            // immediately update visible views
            if (pagerAdapter != null) {
                pagerAdapter.refreshView(true, true);
                // Announces REFRESH_FINISHED with EpgSingleFragment's class string as the value.
                EpgManager.getInstance(pagerAdapter.activity).notifyListeners("REFRESH_FINISHED", (Object) EpgSingleFragment.class.toString());
            }
        }
        else
        {
            if (pagerAdapter != null)
                pagerAdapter.refreshPages(true);
        }
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Bouquet chosen here: dismiss the sheet, show the bouquet's name3 or an empty label, and
        // refresh the visible pages.
        if  ("EPG_NOW_BOUQUET_SELECTED".equals(evt.getPropertyName())) {

            if (this.bouquetDialog != null) { this.bouquetDialog.dismiss(); }


            if (getBouquet() != null) {bouquetTextView.setText(getBouquet().name3);}
           else {bouquetTextView.setText("");}

            pagerAdapter.refreshView(true, true);

        }
        else if  ("EPG_SINGLE_BOUQUET_SELECTED".equals(evt.getPropertyName()))
        {
            // A bouquet chosen on another screen only resets this screen's selection.
            resetSelection();
        }
        else if  ("EPG_TIMELINE_BOUQUET_SELECTED".equals(evt.getPropertyName()))
        {
            resetSelection();
        }
        else if  ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(evt.getPropertyName()))
        {
            resetSelection();
        }
        else if  ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(evt.getPropertyName()))
        {
            resetSelection();
        }
        else if  ("CONTROL_BOUQUET_SELECTED".equals(evt.getPropertyName()))
        {
            resetSelection();
        }
        else if  ("PROFILE_CHANGED_RECEIVERSWITCH".equals(evt.getPropertyName()))
        {
            // Runs on the UI thread because it touches views and the adapter.
            getActivity().runOnUiThread(() -> {

                if (page != null)
                {
                    ((EpgNowPagerAdapter)page).clearCache((Integer) null);
                }

                resetSelection();

                if (getBouquet() != null) {bouquetTextView.setText(getBouquet().name3);}
                else {bouquetTextView.setText("");}

                pagerAdapter.refreshView(true, true);

            });
        }
        else if  ("EPG_NOW_SERVICE_SELECTED".equals(evt.getPropertyName())) {

            if (this.serviceDialog != null) { this.serviceDialog.dismiss(); }
            // A null new value only dismisses the sheet.
            if (evt.getNewValue() != null) {
                setService((Service2) evt.getNewValue());
                // The current page's view is found by using its position as a view id, the same
                // convention PageChangeListener relies on.
                showSingleEpgView(mainActivity, getBouquet(), getService(), viewPager.findViewById(viewPager.getCurrentItem()), pagerAdapter.currentPage().getTitle());
            }

        }
        else  if  ("EPG_NOW_TIME_SELECTED".equals(evt.getPropertyName())) {

            if (this.dialog != null) { this.dialog.dismiss(); }

            // The event's channelNumber is used as a page index: 2 while on page 0 moves pager and
            // adapter to page 2, a negative value or the current page does nothing.
            int idx = ((EpgEvent) evt.getNewValue()).channelNumber;


            if (idx >= 0) {

                if (pagerAdapter != null && viewPager.getCurrentItem() != idx) {
                    viewPager.setCurrentItem(idx);
                    pagerAdapter.setCurrentItem(idx, false);
                }
            }

        }
        else if  ("SPINNER_BQ_AVAILABLE".equals(evt.getPropertyName())) {

            if (getBouquet() != null) {bouquetTextView.setText(getBouquet().name3);}
            else {bouquetTextView.setText("");}

        }
        else if  ("TIME_DATALIST_CHANGED".equals(evt.getPropertyName())) {

            // The per-bouquet event cache is cleared first so getOverviewItems rebuilds the
            // overview from fresh data.
            EpgManager.getInstance(mainActivity).eventsByBouquet.clear();
            EpgManager.getInstance(mainActivity).getOverviewItems(false, true, 0);
            pageIndicator.invalidate();
        }
    }


    /**
     * Same steps as the refresh branch of onResume.
     */
    @Override
    public void reloadBouquet() {

        // Unlike onResume, this runs without checking the page's own refresh state.
        if (isPageRefreshNeeded()) {
            EpgManager.getInstance(mainActivity).getOverviewItems(false, true, 0);
            pageIndicator.invalidate();
        }

        // immediately update visible views
        if (pagerAdapter != null) {
            pagerAdapter.refreshView(true, true);
            EpgManager.getInstance(pagerAdapter.activity).notifyListeners("REFRESH_FINISHED", (Object) EpgSingleFragment.class.toString());
        }
    }

    @Override
    public void finishAction() {

        if (pagerAdapter != null) {
            // Does nothing before onCreateView has built the adapter.
            pagerAdapter.resetCurrentPage();
        }
    }
}
