/*
 * Hosts the timer screen: a ViewPager of timer pages driven by TimerPagerAdapter, a title
 * indicator, and a floating menu for adding timers or autotimers. Page changes store the tab
 * statically and feed it to the current TimerAdapter as its filter, while questions about selected
 * events go to the pager adapter. Static fields let other screens leave work behind, which
 * onViewCreated picks up to reopen the detail view, the timer editor or the autotimer editor.
 * Creating the view may also schedule one delayed autotimer refresh.
 */
package app.listeners2;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionMenu;

import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.tasks.AutotimerRefreshTask;
import app.tasks.BaseTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.util.List;

/**
 * Fragment that represents the timer/autotimer screen of the app
 */
public class TimerFragment extends DreamFragment {

    public static TimerPagerAdapter getPagerAdapter(TimerFragment fragment) {
        return fragment.pagerAdapter;
    }

    /**
     * These are static, so they outlive any one fragment instance. onViewCreated reads and clears
     * reloadFlag, and currentTab is reported as the view mode.
     */
    public static boolean reloadFlag = false;
    public static EpgEvent pendingEvent = null;
    public static int currentTab = 0;
    public TimerPagerAdapter pagerAdapter = null;
    public View rootView;
    public ViewPager viewPager;
    /**
     * Set once the autotimer refresh check has run, so later onCreateView calls on this instance
     * skip it.
     */
    public boolean autoUpdateChecked;

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.tab_timer);
    }

    @Override
    public View getContentView() {
        return this.rootView;
    }

    @Override
    public void onPageChanged(int position) {
        // The tab index doubles as the filter type, but only when the current page is a
        // TimerAdapter.
        currentTab = position;
        // Pages are refreshed only when a current page exists, and only a TimerAdapter page takes
        // the new filter.
        BasePagerAdapter adapter = this.pagerAdapter;
        if (adapter.currentPage() != null) {
            if (adapter.currentPage() instanceof TimerAdapter)
                ((TimerAdapter) adapter.currentPage()).filterType = position;
            adapter.refreshPages(false);
        }
    }

    @Override
    public EpgEvent getSelectedEvent() {
        return this.pagerAdapter.currentEvent();
    }

    @Override
    public List<EpgEvent> getEvents() {
        return this.pagerAdapter.currentEvents();
    }

    @Override
    public int getViewMode() {
        return currentTab;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_timer, container, false);

        setPageIndicator((CustomTitlePageIndicator) this.rootView.findViewById(R.id.titles_timer));
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.viewpager_timer);

        this.pagerAdapter = new TimerPagerAdapter(mainActivity, this);

        // Page change events are wired on the indicator, which setViewPager later binds to this
        // pager.
        pageIndicator.setOnPageChangeListener(new TimerPageChangeListener(this));

        // Set current item
        this.pagerAdapter.setCurrentItem(this.pagerAdapter.getCurrentItem(), false);
        // The adapter's current item is applied first to the adapter and then, once attached, to
        // the ViewPager, so both start on the same page.
        this.viewPager.setAdapter(this.pagerAdapter);

        this.viewPager.setCurrentItem(this.pagerAdapter.getCurrentItem());

        FloatingActionMenu menu = (FloatingActionMenu) this.rootView.findViewById(R.id.fab_menu);

        this.rootView.findViewById(R.id.fab_timer_add).setOnClickListener(new AddTimerClickListener(this));
        this.rootView.findViewById(R.id.fab_autotimer_add).setOnClickListener(new AddAutoTimerClickListener(this));

        pageIndicator.setViewPager(this.viewPager);

        Preferences pref = Preferences.getInstance(mainActivity);
        String autoUpdate = pref.toProfileKey("check_timer_autoupdate");
        boolean autoUpdateTimer = pref.getPrefs().getBoolean(autoUpdate, true);

        // The refresh is scheduled only when all of these hold: timer auto update is on (default
        // true), updates are neither suppressed nor paused, and this instance has not checked yet.
        // The autotimer preference, also default true, must then be on as well, and the task
        // starts after 5000 ms.
        if (autoUpdateTimer && !EpgManager.getInstance(mainActivity).isUpdateSuppressed()
                && !EpgManager.getInstance(mainActivity).isUpdatePaused() && !autoUpdateChecked) {
            // Set before the inner preference check, so a disabled autotimer preference still
            // counts as checked.
            autoUpdateChecked = true;

            pref = Preferences.getInstance(mainActivity);
            autoUpdate = pref.toProfileKey("check_autotimer");
            autoUpdateTimer = pref.getPrefs().getBoolean(autoUpdate, true);

            if (autoUpdateTimer) {
                TaskManager.getInstance(mainActivity).addTaskDelayed(new AutotimerRefreshTask("AutoTimer", BaseTask.TaskPriority.NORMAL, false), 5000);
            }
        }

        return this.rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // When the page needs a refresh only it is refreshed; otherwise all pages are, if the
        // adapter exists yet.
        if (isPageRefreshNeeded()) {
            this.pagerAdapter.refreshPage(true);
        } else {
            BasePagerAdapter adapter = this.pagerAdapter;
            if (adapter != null) {
                adapter.refreshPages(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pageIndicator != null) pageIndicator.refreshTitles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the first pending request runs. A detail view comes before a pending timer edit,
        // which comes before a loaded autotimer edit. The matched flag is cleared first so that
        // request runs once, while the others stay set for a later onViewCreated.
        if (reloadFlag) {
            reloadFlag = false;
            if (pendingEvent != null)
                showDetailEpgView(mainActivity, pendingEvent, null, null, false, false);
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
        // After state is restored, titles are refreshed and the indicator is moved to the
        // adapter's current item, so the highlighted title matches the page.
        final CustomTitlePageIndicator titlePageIndicator = pageIndicator;

        if (titlePageIndicator != null) {

            titlePageIndicator.refreshTitles();
            int position = this.pagerAdapter.getCurrentItem();
            pageIndicator.setCurrentItem(position);
        }
    }

    @Override
    public void reloadBouquet() {
        // A bouquet reload refreshes only the current page.
        pagerAdapter.refreshPage(true);
    }

    @Override
    public void finishAction() {
        pagerAdapter.resetCurrentPage();
    }
}
