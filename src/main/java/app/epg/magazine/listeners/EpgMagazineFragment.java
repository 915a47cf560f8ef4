/*
 * Runs the EPG magazine screen: a fragment around the DreamMagazineView owned by EpgManager, with
 * a row of twenty day buttons, calendar and bouquet buttons, and floating shortcut buttons.
 * onCreateView registers the fragment as a property listener on EpgManager and wires the buttons,
 * and onDestroyView unregisters it and cancels loading. Most behaviour runs through
 * propertyChange, which dispatches on event names and often posts the work to the UI thread.
 * currentDate holds today's date, and comparing it with the view's date picks which day button is
 * highlighted. Static pending fields are read and cleared in onViewCreated to open a detail view
 * or an editor once.
 */
package app.epg.magazine.listeners;

import app.database.EpgDatabase;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;

import app.listeners.AppState;
import app.listeners.Preferences;
import app.autotimer.AutoTimerEditFragment;
import app.model2.EpgEvent;
import app.model2.ServiceGroup;
import app.model2.Service2;
import app.epg.list.MagazineCallbacks;
import app.epg.single.EpgSingleListAdapter;
import app.epg.single.EpgSingleFragment;
import app.listeners2.TimerEditFragment;
import app.enigma.web.EpgManager;
import app.dialogs.BouquetSelectionSheet;
import app.dialogs.TimeSelectionSheet;
import app.backup.DreamFragment;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EpgMagazineFragment extends DreamFragment implements PropertyChangeListener {

    public View rootView;

    public BouquetSelectionSheet bouquetDialog;

    public TimeSelectionSheet timeDialog;

    public DreamMagazineView magazineView;

    /**
     * Starts at construction time; highlightSelectedDay truncates it to midnight in place, and
     * reloadBouquet replaces it with the current time.
     */
    public Calendar currentDate = GregorianCalendar.getInstance();

    /**
     * Filled by setupDayButtons in the order buttonDay1 to buttonDay20, so a button's list index
     * is the day offset that highlightSelectedDay matches against.
     */
    public List<Button> dayButtons = new ArrayList<>();

    /**
     * Static, so it outlives any one fragment instance; onViewCreated clears it and opens
     * pendingEvent when that is non-null.
     */
    public static boolean pendingDetail = false;
    public static int lastPosition = -1;
    public static EpgEvent pendingEvent = null;

    public static DreamMagazineView getMagazineView(EpgMagazineFragment fragment) {
        return fragment.magazineView;
    }

    public static View getRootView(EpgMagazineFragment fragment) {
        return fragment.rootView;
    }

    public static Calendar getCurrentDate(EpgMagazineFragment fragment) {
        return fragment.currentDate;
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public EpgEvent getSelectedEvent() {
        // Reads the selection from EpgManager's view rather than the magazineView field;
        // onCreateView makes both refer to the same object.
        return EpgManager.getInstance(mainActivity).magazineView.getSelectedEvent();
    }

    @Override
    public List<EpgEvent> getEvents() {
        // Yields a list of zero or one element: the selected event when there is one, otherwise an
        // empty list.
        List<EpgEvent> events = new ArrayList<>();
        if (EpgManager.getInstance(mainActivity).magazineView.getSelectedEvent() != null)
            events.add(EpgManager.getInstance(mainActivity).magazineView.getSelectedEvent());

        return events;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Context menu items go to the magazine view when one is attached; otherwise the base
        // class handles them.
        if (magazineView != null)
            return magazineView.handleMenuItem(menuItem);
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Balanced by the removal from propertyListeners in onDestroyView; until then every
        // manager notification reaches propertyChange.
        EpgManager.getInstance(mainActivity).addListener(this);

        // Assigned before the layout is inflated, so view code that runs during inflation and
        // reads this static field sees the fragment's bouquet.
        DreamMagazineView.selectedBouquet = getBouquet();

        rootView = inflater.inflate(R.layout.fragment_epg_magazine, container, false);

        // The view object belongs to EpgManager and is shared; this fragment only keeps a
        // reference. Inflating the layout registers the new view there.
        magazineView = EpgManager.getInstance(mainActivity).magazineView;

        // These calls need magazineView and rootView set above; setupDayButtons skips all button
        // wiring when magazineView is null.
        setupDayButtons();
        updateTitleRow();
        updateFabVisibility();

        rootView.findViewById(R.id.fab_cal_now).setOnClickListener(new FirstDayClickListener(this));

        rootView.findViewById(R.id.fab_cal_prime).setOnClickListener(new SecondDayClickListener(this));

        rootView.findViewById(R.id.fab_cal_prime_tomorrow).setOnClickListener(new ThirdDayClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Without this removal the manager would keep calling propertyChange on a fragment whose
        // view is gone.
        EpgManager.getInstance(mainActivity).propertyListeners.remove(this);
        if (magazineView != null)
            magazineView.cancelLoad();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (magazineView != null) {
            // only a light refresh while active and within a minute of the last now date; otherwise rebuild the day buttons and reset
            if (AppState.active && (magazineView.getNowDate() == null || (new Date().getTime() - magazineView.getNowDate().getTimeInMillis() <= 60000L))) {
                magazineView.refreshNowDate();
            } else {
                // Reached when the app is inactive or the now date is more than 60000 ms old, for
                // example 120000 ms; the day names are then rebuilt from currentDate before the
                // view resets its now date.
                setupDayButtons();
                magazineView.resetNowDate();
            }
        }
    }

    @Override
    public void showDetailEpgView(Activity activity, EpgEvent event, View anchor, String filter, boolean singleMode, boolean touchEnabled) {
        super.showDetailEpgView(activity, event, anchor, filter, singleMode, touchEnabled);
        // The view scrolls to the event only when the activity's layout contains a fragmentDetail
        // container.
        if (activity.findViewById(R.id.fragmentDetail) != null)
            magazineView.scrollToEvent(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A pending detail view takes precedence; the timer editor and then the auto timer editor
        // are considered only when no detail was pending, and each flag is cleared before showing
        // so the screen opens once.
        if (pendingDetail) {
            pendingDetail = false;
            if (pendingEvent != null) {

                showDetailEpgView(mainActivity, pendingEvent, null, null, false, false);
            }
        } else {
            if (TimerEditFragment.pendingFlag) {
                TimerEditFragment.pendingFlag = false;
                showTimerEditor(mainActivity, TimerEditFragment.addMode, TimerEditFragment.timer);
            } else if (AutoTimerEditFragment.isLoaded) {
                AutoTimerEditFragment.isLoaded = false;
                showAutoTimerEditor(mainActivity, AutoTimerEditFragment.settings, AutoTimerEditFragment.isReadOnly, false);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Notifications can arrive while the fragment has no activity; returning early keeps every
        // branch below from using a null mainActivity.
        if (mainActivity == null)
            return;
        if ("SHOW_DETAILVIEW".equals(event.getPropertyName()) && magazineView != null) {
            showDetailByTitle((String) null);
        } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName())) {
            // After a receiver profile switch, the selection is cleared and the now date refreshed
            // on the UI thread.
            getActivity().runOnUiThread(() -> {
                resetSelection();
                magazineView.setSelectedEvent(null);
                magazineView.refreshNowDate();
            });
        } else if ("SHOW_SINGLE_VIEW_SERVICE".equals(event.getPropertyName()) && magazineView != null) {
            Service2 s = (Service2) event.getNewValue();
            showSingleEpgView(mainActivity, getBouquet(), s, null, null);
        } else if ("EVENT_SELECTED".equals(event.getPropertyName()) && magazineView != null) {
            magazineView.setSelectedEvent(null);
            magazineView.refreshNowDate();
        } else if ("MAGAZINE_CURRENTDATE_CHANGED".equals(event.getPropertyName()) && magazineView != null && isCurrentFragment()) {
            highlightSelectedDay();
        } else if ("EPG_MAGAZINE_TIME_SELECTED".equals(event.getPropertyName()) && magazineView != null) {
            mainActivity.runOnUiThread(() -> {
                // The time sheet is closed before the view's date is changed.
                if (timeDialog != null)
                    timeDialog.dismiss();
                Calendar c = GregorianCalendar.getInstance();
                EpgEvent event1 = (EpgEvent) event.getNewValue();
                c.setTime(event1.startTime);
                // For type 0 the chosen time is centred. For example, a start of 20:15 with 120
                // visible minutes gives 19:15, so 20:15 sits mid-screen. Other types start the
                // view exactly at the event time.
                if (event1.eventType == 0) {
                    // center the selected time in the visible range
                    c.add(Calendar.MINUTE, -magazineView.getVisibleMinutes() / 2);
                }
                magazineView.setCurrentDate(c);
            });
        } else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(event.getPropertyName()) && magazineView != null) {
            // setBouquet must run first so that the getBouquet calls below return the newly
            // chosen group.
            setBouquet((ServiceGroup) event.getNewValue());
            // The view is told about the change first, and then setBouquet2 passes the same group
            // to the view's setBouquet.
            magazineView.onBouquetChanged(getBouquet());
            setBouquet2(getBouquet());

            if (bouquetDialog != null)
                bouquetDialog.dismiss();
        } else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            // Bouquet choices made on the other EPG and control screens only clear this fragment's
            // selection.
            resetSelection();
        } else if ("EPG_TIMELINE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            resetSelection();
        } else if ("EPG_NOW_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            resetSelection();
        } else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            resetSelection();
        } else if ("CONTROL_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            resetSelection();
        } else if (magazineView != null && "EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
            // Posted with runOnUiThread so the view is updated on the UI thread whatever thread
            // sent the notification.
            mainActivity.runOnUiThread(new UpdateRunnable(this));
        } else if (magazineView != null && ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName()))) {
            // Timer changes refresh the magazine only while this fragment is the current one.
            if (isCurrentFragment())
                mainActivity.runOnUiThread(new RefreshDataRunnable(this));
        } else if (magazineView != null && "MAGAZINE_FONT_CHANGED".equals(event.getPropertyName())) {
            // The new value is cast directly, so a sender must pass an Integer here, as for
            // height, and a Boolean for the settings event, or a ClassCastException follows.
            Integer font = (Integer) event.getNewValue();
            mainActivity.runOnUiThread(new SelectIndexRunnable(this, font));
        } else if (magazineView != null && "MAGAZINE_HEIGHT_CHANGED".equals(event.getPropertyName())) {
            Integer height = (Integer) event.getNewValue();
            mainActivity.runOnUiThread(new SelectItemRunnable(this, height));
        } else if (magazineView != null && "MAGAZINE_SETTINGS_CHANGED".equals(event.getPropertyName())) {
            Boolean enable = (Boolean) event.getNewValue();
            mainActivity.runOnUiThread(new SetFlagRunnable(this, enable));
        } else if ("MAGAZINE_CAL_CLICKED".equals(event.getPropertyName())) {
            // The two sheets opened here report their choices back under the
            // EPG_MAGAZINE_TIME_SELECTED and EPG_MAGAZINE_BOUQUET_SELECTED names handled above.
            showTimeDialog();
        } else if ("MAGAZINE_BQS_CLICKED".equals(event.getPropertyName())) {
            showBouquetDialog();
        } else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName())) {
            if (isCurrentFragment() && magazineView != null) {
                // Unlike the data branches, this work runs directly on the notifying thread: title
                // row, shortcut buttons, options menu, then a reload of the view.
                updateTitleRow();
                updateFabVisibility();
                mainActivity.invalidateOptionsMenu();
                magazineView.reloadCurrent();

            }
        } else if ("BOUQUET_DATA_CHANGED".equals(event.getPropertyName())) {
            if (isCurrentFragment() && magazineView != null) {
                mainActivity.runOnUiThread(new RefreshOwnerRunnable(this));
            }
        }
    }

    public void showBouquetDialog() {
        // The filter string matches the bouquet-selected branch of propertyChange, which closes
        // this sheet through the bouquetDialog field.
        bouquetDialog = new BouquetSelectionSheet();
        bouquetDialog.source = this;
        bouquetDialog.filter = "EPG_MAGAZINE_BOUQUET_SELECTED";
        bouquetDialog.show(mainActivity.getSupportFragmentManager(), bouquetDialog.getTag());
    }

    public void showTimeDialog() {
        // Kept in timeDialog so the time-selected branch can dismiss it; the filter names that
        // branch.
        timeDialog = new TimeSelectionSheet();
        timeDialog.source = this;
        timeDialog.filter = "EPG_MAGAZINE_TIME_SELECTED";
        timeDialog.title = "";
        timeDialog.showHidden = true;
        timeDialog.show(mainActivity.getSupportFragmentManager(), timeDialog.getTag());
    }

    @Override
    public void reloadBouquet() {
        // Resets the base day to now before refreshing the view, then reports REFRESH_FINISHED
        // with EpgSingleFragment's class string as the value.
        currentDate = GregorianCalendar.getInstance();

        if (magazineView != null)
            magazineView.refreshNowDate();

        EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", EpgSingleFragment.class.toString());
    }

    @Override
    public void savePageScroll() {
        //not used here
    }

    public void setBouquet2(ServiceGroup bouquet) {
        if (magazineView != null)
            magazineView.setBouquet(bouquet);
    }

    @Override
    public MagazineCallbacks getListAdapter(EpgEvent selectedEvent) {
        // Calls toService on selectedEvent, so the caller must pass a non-null event; the adapter
        // lists that service within the current bouquet.
        return new EpgSingleListAdapter(getActivity(), R.layout.listitem_event_single, null, new String[]{}, new int[]{}, 0, getActivity(), selectedEvent.toService(), getBouquet(), this, null, null, false, "EPGSingleForTimeline");
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.magazine);
    }

    @Override
    public void finishAction() {
        if (magazineView != null)
            magazineView.finishActionMode();
    }

    /**
     * Wires the bouquet and calendar buttons, labels the twenty day buttons with weekday names
     * starting from currentDate, attaches a listener carrying each button's index, widens the
     * buttons on wide screens, and finally refreshes the highlight.
     */
    public final void setupDayButtons() {
        if (magazineView != null) {
            final ImageButton bqsButton = (ImageButton) rootView.findViewById(R.id.imageButtonBqs);
            bqsButton.setOnClickListener(new BqsClickListener(this));

            final ImageButton calButton = (ImageButton) rootView.findViewById(R.id.imageButtonCalendar);
            calButton.setOnClickListener(new CalendarClickListener(this));

            // The loop below reads indices 0 to 19, so this list must hold at least twenty names.
            List<String> dayNames = EpgDatabase.weekdayNames(currentDate.get(Calendar.DAY_OF_WEEK));

            Button button1 = (Button) rootView.findViewById(R.id.buttonDay1);
            Button button2 = (Button) rootView.findViewById(R.id.buttonDay2);
            Button button3 = (Button) rootView.findViewById(R.id.buttonDay3);
            Button button4 = (Button) rootView.findViewById(R.id.buttonDay4);
            Button button5 = (Button) rootView.findViewById(R.id.buttonDay5);
            Button button6 = (Button) rootView.findViewById(R.id.buttonDay6);
            Button button7 = (Button) rootView.findViewById(R.id.buttonDay7);

            Button button8 = (Button) rootView.findViewById(R.id.buttonDay8);
            Button button9 = (Button) rootView.findViewById(R.id.buttonDay9);
            Button button10 = (Button) rootView.findViewById(R.id.buttonDay10);
            Button button11 = (Button) rootView.findViewById(R.id.buttonDay11);
            Button button12 = (Button) rootView.findViewById(R.id.buttonDay12);
            Button button13 = (Button) rootView.findViewById(R.id.buttonDay13);
            Button button14 = (Button) rootView.findViewById(R.id.buttonDay14);

            Button button15 = (Button) rootView.findViewById(R.id.buttonDay15);
            Button button16 = (Button) rootView.findViewById(R.id.buttonDay16);
            Button button17 = (Button) rootView.findViewById(R.id.buttonDay17);
            Button button18 = (Button) rootView.findViewById(R.id.buttonDay18);
            Button button19 = (Button) rootView.findViewById(R.id.buttonDay19);
            Button button20 = (Button) rootView.findViewById(R.id.buttonDay20);

            // Clearing first keeps repeated calls, such as from onResume, from appending a second
            // set and shifting the indices used for highlighting.
            dayButtons.clear();
            dayButtons.add(button1);
            dayButtons.add(button2);
            dayButtons.add(button3);
            dayButtons.add(button4);
            dayButtons.add(button5);
            dayButtons.add(button6);
            dayButtons.add(button7);
            dayButtons.add(button8);
            dayButtons.add(button9);
            dayButtons.add(button10);
            dayButtons.add(button11);
            dayButtons.add(button12);
            dayButtons.add(button13);
            dayButtons.add(button14);
            dayButtons.add(button15);
            dayButtons.add(button16);
            dayButtons.add(button17);
            dayButtons.add(button18);
            dayButtons.add(button19);
            dayButtons.add(button20);

            int index = 0;
            for (Button dayButton : dayButtons) {
                dayButton.setText(dayNames.get(index));
                dayButton.setOnClickListener(new PrimeTimeClickListener(this, index));
                index++;
            }

            // widen the buttons to share the screen width when 22 buttons of 48dp fit
            int width = EpgManager.getInstance(mainActivity).getScreenWidth();
            // For example, at a density where dpToPx(48) is 48, 48 × 22 = 1056 px; on a 1080 px
            // screen 1056 < 1080, so each button becomes 1080 / 22 = 49 px. Narrower screens keep
            // the layout widths.
            if (EpgManager.dpToPx(48) * 22 < width) {
                int buttonWidth = width / 22;
                for (Button dayButton : dayButtons) {
                    dayButton.getLayoutParams().width = buttonWidth;
                }
            }

        }

        // Runs even when magazineView is null, but then returns at once.
        highlightSelectedDay();
    }

    public final void updateFabVisibility() {
        // Reads the profile-scoped check_show_fab preference, which defaults to true, so the
        // shortcut menu shows unless it is turned off.
        boolean isVisible = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_show_fab"), true);
        if (isVisible)
            rootView.findViewById(R.id.fab_menu).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.fab_menu).setVisibility(View.GONE);
    }

    /**
     * Computes the whole-day distance from today to the view's current date and gives the button
     * at that index the active colour and all the others the normal colour.
     */
    public final void highlightSelectedDay() {
        if (magazineView == null)
            return;
        // The hour, minute, second and millisecond fields are cut on a copy of the view's date,
        // so the view keeps its own, and on currentDate.
        Calendar selectedDate = (Calendar) magazineView.getCurrentDate().clone();
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        // For example, a selected day three days after today gives 259200000 / 86400000 = 3, which
        // highlights the fourth button. Past days give negative values and offsets above 19 exceed
        // the list, so in those cases no button is active.
        int diff = (int) ((selectedDate.getTimeInMillis() - currentDate.getTimeInMillis()) / 86400000L);
        // a positive difference of less than a full day counts as the next day
        if (diff == 0 && selectedDate.getTimeInMillis() - currentDate.getTimeInMillis() > 0)
            diff = 1;
        int index = 0;
        for (Button dayButton : dayButtons) {
            if (index == diff) {
                dayButton.setTextColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorTimelineMenuActive));
            } else {
                dayButton.setTextColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorTimelineMenu));
            }
            index++;
        }
    }

    public void updateTitleRow() {
        TableRow tr = (TableRow) rootView.findViewById(R.id.tableRowTitle);
        // Runs only when the layout has a title row, and applies its visibility through a runnable
        // on the UI thread.
        if (tr != null)
            mainActivity.runOnUiThread(new DayRowVisibilityRunnable(this, tr));
    }
}
