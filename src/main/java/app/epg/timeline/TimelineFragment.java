/*
 * Fragment that drives the timeline view held by EpgManager: it wires twenty day buttons, the
 * floating action buttons and the time and bouquet selection sheets to that shared view. It
 * registers as a property-change listener in onCreateView and unregisters in onDestroyView. In
 * between, propertyChange dispatches named events, and most handlers that touch views are wrapped
 * in runOnUiThread. The today calendar anchors the day buttons: setupDayButtons labels them from
 * it, a click moves the timeline to today plus the button index, and updateSelectedDay highlights
 * the button that matches the timeline's current date. An optional Timer refreshes the now marker
 * once a minute.
 */
package app.epg.timeline;

import app.database.EpgDatabase;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;

import app.backup.DreamFragment;
import app.autotimer.AutoTimerEditFragment;
import app.dialogs.BouquetSelectionSheet;
import app.dialogs.TimeSelectionSheet;
import app.enigma.web.EpgManager;
import app.epg.list.MagazineCallbacks;
import app.epg.single.EpgSingleFragment;
import app.epg.single.EpgSingleListAdapter;
import app.listeners.AppState;
import app.listeners.Preferences;
import app.listeners2.TimerEditFragment;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimelineFragment extends DreamFragment implements PropertyChangeListener {
   /**
    * Set elsewhere and consumed once in onViewCreated: when pendingDetailView is true, the flag is
    * cleared and pendingEvent, if any, is opened in the detail view.
    */
   public static EpgEvent pendingEvent;
   public static boolean pendingDetailView;
   public View rootView;
   /**
    * Starts as the current moment in EpgManager's time zone; updateSelectedDay truncates it to
    * midnight in place, and reloadBouquet replaces it with a fresh now.
    */
   public Calendar today = GregorianCalendar.getInstance(EpgManager.getTimeZone());
   /**
    * Rebuilt by setupDayButtons; a button's index in this list is its day offset from today, which
    * both the click handlers and updateSelectedDay rely on.
    */
   public List<Button> dayButtons = new ArrayList<>();
   /**
    * Not created here but taken from EpgManager in onCreateView, so it can be null; most methods
    * check for that before using it.
    */
   public DreamTimelineView timelineView;

   public static DreamTimelineView getTimelineView(TimelineFragment fragment) {
      return fragment.timelineView;
   }

   public static View getRootView(TimelineFragment fragment) {
      return fragment.rootView;
   }

   public static Calendar getToday(TimelineFragment fragment) {
      return fragment.today;
   }

   /**
    * Replaces the reference, so a calendar obtained earlier through getToday is not updated.
    */
   public static void setToday(TimelineFragment fragment, Calendar today) {
      fragment.today = today;
   }
   /**
    * Last bouquet applied in onResume; its service reference is compared so the same bouquet is
    * not loaded twice.
    */
   public ServiceGroup lastBouquet;
   public TimeSelectionSheet timeDialog;
   public BouquetSelectionSheet bouquetDialog;
   /**
    * Created in onCreateView only when the auto-refresh preference is on, and cancelled in
    * onDestroyView.
    */
   public Timer refreshTimer;
   public boolean autoRefresh;
   /**
    * False until the first full reload in onResume; after that, onResume may take the lighter
    * refresh path.
    */
   public boolean timelineShown = false;

   /**
    * The choice comes back as a property change named after the filter, which propertyChange
    * handles by applying the bouquet and dismissing this stored sheet.
    */
   public void showBouquetDialog() {
      this.bouquetDialog = new BouquetSelectionSheet();
      this.bouquetDialog.source = this;
      this.bouquetDialog.filter = "EPG_TIMELINE_BOUQUET_SELECTED";
      this.bouquetDialog.show(mainActivity.getSupportFragmentManager(), this.bouquetDialog.getTag());
   }

   /**
    * A new sheet is built on each call and kept in the field so the EPG_TIMELINE_TIME_SELECTED
    * handler can dismiss it once a time has been chosen.
    */
   public void showTimeDialog() {
      this.timeDialog = new TimeSelectionSheet();
      this.timeDialog.source = this;
      this.timeDialog.filter = "EPG_TIMELINE_TIME_SELECTED";
      this.timeDialog.title = "";
      this.timeDialog.showHidden = true;
      this.timeDialog.show(mainActivity.getSupportFragmentManager(), this.timeDialog.getTag());
   }

   /**
    * With no timeline view this only calls updateSelectedDay, which then does nothing. The two
    * image buttons do not open their dialogs directly: they broadcast through EpgManager, and
    * propertyChange turns those events into showBouquetDialog or showTimeDialog.
    */
   public final void setupDayButtons() {
      if (this.timelineView != null) {
         ((ImageButton)this.rootView.findViewById(R.id.imageButtonBqs))
            .setOnClickListener(
               view -> EpgManager.getInstance((Context)mainActivity).notifyListeners("TIMELINE_BQS_CLICKED", (Object)null)
            );
         ((ImageButton)this.rootView.findViewById(R.id.imageButtonCalendar))
            .setOnClickListener(
               view -> EpgManager.getInstance((Context)mainActivity).notifyListeners("TIMELINE_CAL_CLICKED", (Object)null)
            );
         // Labels start from today's weekday; the list must hold at least twenty entries, or
         // menuDays.get(i) throws for the later buttons.
         List<String> menuDays = EpgDatabase.weekdayNames(this.today.get(Calendar.DAY_OF_WEEK));
         Button buttonDay1 = (Button)this.rootView.findViewById(R.id.buttonDay1);
         Button buttonDay2 = (Button)this.rootView.findViewById(R.id.buttonDay2);
         Button buttonDay3 = (Button)this.rootView.findViewById(R.id.buttonDay3);
         Button buttonDay4 = (Button)this.rootView.findViewById(R.id.buttonDay4);
         Button buttonDay5 = (Button)this.rootView.findViewById(R.id.buttonDay5);
         Button buttonDay6 = (Button)this.rootView.findViewById(R.id.buttonDay6);
         Button buttonDay7 = (Button)this.rootView.findViewById(R.id.buttonDay7);
         Button buttonDay8 = (Button)this.rootView.findViewById(R.id.buttonDay8);
         Button buttonDay9 = (Button)this.rootView.findViewById(R.id.buttonDay9);
         Button buttonDay10 = (Button)this.rootView.findViewById(R.id.buttonDay10);
         Button buttonDay11 = (Button)this.rootView.findViewById(R.id.buttonDay11);
         Button buttonDay12 = (Button)this.rootView.findViewById(R.id.buttonDay12);
         Button buttonDay13 = (Button)this.rootView.findViewById(R.id.buttonDay13);
         Button buttonDay14 = (Button)this.rootView.findViewById(R.id.buttonDay14);
         Button buttonDay15 = (Button)this.rootView.findViewById(R.id.buttonDay15);
         Button buttonDay16 = (Button)this.rootView.findViewById(R.id.buttonDay16);
         Button buttonDay17 = (Button)this.rootView.findViewById(R.id.buttonDay17);
         Button buttonDay18 = (Button)this.rootView.findViewById(R.id.buttonDay18);
         Button buttonDay19 = (Button)this.rootView.findViewById(R.id.buttonDay19);
         Button buttonDay20 = (Button)this.rootView.findViewById(R.id.buttonDay20);
         // Cleared first because this runs from both onCreateView and onResume; without it, each
         // call would append another twenty buttons and the indices would no longer match day
         // offsets.
         this.dayButtons.clear();
         this.dayButtons.add(buttonDay1);
         this.dayButtons.add(buttonDay2);
         this.dayButtons.add(buttonDay3);
         this.dayButtons.add(buttonDay4);
         this.dayButtons.add(buttonDay5);
         this.dayButtons.add(buttonDay6);
         this.dayButtons.add(buttonDay7);
         this.dayButtons.add(buttonDay8);
         this.dayButtons.add(buttonDay9);
         this.dayButtons.add(buttonDay10);
         this.dayButtons.add(buttonDay11);
         this.dayButtons.add(buttonDay12);
         this.dayButtons.add(buttonDay13);
         this.dayButtons.add(buttonDay14);
         this.dayButtons.add(buttonDay15);
         this.dayButtons.add(buttonDay16);
         this.dayButtons.add(buttonDay17);
         this.dayButtons.add(buttonDay18);
         this.dayButtons.add(buttonDay19);
         this.dayButtons.add(buttonDay20);
         int i = 0;

         for (Button btn : this.dayButtons) {
            btn.setText(menuDays.get(i));
            // A final copy of the loop index for the listener; i itself keeps changing.
            final int dayCount = i;
            btn.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View view) {
                  if (TimelineFragment.this.timelineView != null) {
                     // Cloned so today is not moved. For example, if today is Wednesday 14:30,
                     // button index 2 sets the timeline to Friday 00:00.
                     Calendar startDate = (Calendar)TimelineFragment.this.today.clone();
                     startDate.add(Calendar.DATE, dayCount);
                     startDate.set(Calendar.HOUR_OF_DAY, 0);
                     startDate.set(Calendar.MINUTE, 0);
                     startDate.set(Calendar.SECOND, 0);
                     startDate.set(Calendar.MILLISECOND, 0);
                     EpgManager.log("Start new date: " + startDate.getTime(), false, false, false);
                     TimelineFragment.this.timelineView.setCurrentDate(startDate);
                  }
               }
            });
            i++;
         }

         // Stretch the day buttons when the screen is wider than 22 default-sized buttons
         int screenwidth = EpgManager.getInstance((Context)mainActivity).getScreenWidth();
         // For example, if 48dp is 144px the threshold is 3168px, so on a 3840px screen each
         // button gets 3840 / 22 = 174px. On narrower screens the layout widths are left as they
         // are.
         int maxbtnwidth = EpgManager.dpToPx(48) * 22;
         if (maxbtnwidth < screenwidth) {
            int w = screenwidth / 22;

            for (Button dayButton : this.dayButtons) {
               dayButton.getLayoutParams().width = w;
            }
         }
      }

      // Runs on every call, so the highlight also follows the current timeline date after a
      // rebuild.
      this.updateSelectedDay();
   }

   /**
    * Reads the per-profile flag check_show_fab, which defaults to shown, and toggles the whole FAB
    * menu between VISIBLE and GONE.
    */
   public final void updateFabVisibility() {
      Preferences pf = Preferences.peekInstance();
      String key = pf.toProfileKey("check_show_fab");
      boolean show = pf.getPrefs().getBoolean(key, true);
      if (show) {
         this.rootView.findViewById(R.id.fab_menu).setVisibility(View.VISIBLE);
      } else {
         this.rootView.findViewById(R.id.fab_menu).setVisibility(View.GONE);
      }
   }

   /**
    * Both dates are cut to midnight so whole days can be counted. today is modified in place, and
    * so is the calendar object returned by getCurrentDate.
    */
   public final void updateSelectedDay() {
      if (this.timelineView != null) {
         Calendar currentDate = this.timelineView.getCurrentDate();
         EpgManager.log("Update selected button: " + currentDate.getTime(), false, false, false);
         this.today.set(Calendar.HOUR_OF_DAY, 0);
         this.today.set(Calendar.MINUTE, 0);
         this.today.set(Calendar.SECOND, 0);
         this.today.set(Calendar.MILLISECOND, 0);
         currentDate.set(Calendar.HOUR_OF_DAY, 0);
         currentDate.set(Calendar.MINUTE, 0);
         currentDate.set(Calendar.SECOND, 0);
         currentDate.set(Calendar.MILLISECOND, 0);
         EpgManager.log("todayDate " + this.today.getTime() + " currentDate " + currentDate.getTime(), false, false, false);
         // One extra hour absorbs daylight saving shifts between the two dates
         int matchingDay = (int)((currentDate.getTimeInMillis() + 3600000L - this.today.getTimeInMillis()) / 86400000L);
         // Any positive gap that rounds down to zero still counts as the next day, so a date after
         // today never highlights today's button.
         if (matchingDay == 0 && currentDate.getTimeInMillis() - this.today.getTimeInMillis() > 0L) {
            matchingDay = 1;
         }

         int i = 0;

         // Exactly one button gets the active color when matchingDay is 0 to 19; for a past date
         // or one 20 or more days ahead, every button keeps the normal color.
         for (Button btn : this.dayButtons) {
            if (i == matchingDay) {
               btn.setTextColor(EpgManager.getInstance((Context)mainActivity).getThemeAttrColor(R.attr.colorTimelineMenuActive));
            } else {
               btn.setTextColor(EpgManager.getInstance((Context)mainActivity).getThemeAttrColor(R.attr.colorTimelineMenu));
            }

            i++;
         }
      }
   }

   /**
    * Posts DaySelectionVisibility with the title row to the UI thread; does nothing when the
    * layout has no tableRowTitle.
    */
   public void updateTitleRow() {
      TableRow row = (TableRow)this.rootView.findViewById(R.id.tableRowTitle);
      if (row != null) {
         mainActivity.runOnUiThread(new DaySelectionVisibility(this, row));
      }
   }

   @Override
   public View getContentView() {
      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      // Unregisters first so no further events reach handlers that would touch this destroyed
      // view; then pending loads are cancelled and the timer is stopped, with any exception from
      // cancelling ignored.
      EpgManager.getInstance((Context)mainActivity).propertyListeners.remove(this);
      if (this.timelineView != null) {
         this.timelineView.cancelLoading();
      }

      try {
         if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
         }
      } catch (Exception e) {
      }

      super.onDestroyView();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Paired with the removal in onDestroyView; each created view registers once.
      EpgManager.getInstance((Context)mainActivity).addListener(this);
      // The static bouquet is set before the view is inflated and wired, so the timeline sees the
      // fragment's bouquet from the start.
      DreamTimelineView.selectedBouquet = this.getBouquet();
      this.rootView = inflater.inflate(R.layout.fragment_epg_timeline, container, false);
      // The shared instance from EpgManager; if it is null, the day buttons and later handlers are
      // skipped.
      this.timelineView = EpgManager.getInstance((Context)mainActivity).timelineView;
      this.setupDayButtons();
      this.updateTitleRow();
      Preferences pf = Preferences.peekInstance();
      String key = pf.toProfileKey("timeline_autorefresh");
      this.autoRefresh = pf.getPrefs().getBoolean(key, false);
      if (this.autoRefresh) {
         try {
            // Any earlier timer is cancelled, so at most one refresh timer is running for this
            // fragment.
            if (this.refreshTimer != null) {
               this.refreshTimer.cancel();
            }

            this.refreshTimer = new Timer();
            TimelineFragment.RefreshTimerTask taskRefresh = new TimelineFragment.RefreshTimerTask();
            // The first run comes after one minute and then repeats every 60000 ms.
            this.refreshTimer.schedule(taskRefresh, 60000L, 60000L);
         } catch (Exception e) {
            EpgManager.log("Timer exception: " + e.getMessage(), false, false, false);
         }
      }

      this.rootView.findViewById(R.id.fab_cal_now).setOnClickListener(new ScrollBackClickListener(this));
      this.rootView.findViewById(R.id.fab_cal_prime).setOnClickListener(new DayPickerClickListener(this));
      this.rootView.findViewById(R.id.fab_cal_prime_tomorrow).setOnClickListener(new DayPickerNextClickListener(this));
      this.updateFabVisibility();
      return this.rootView;
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.timelineView != null) {
         // Reloads only when there was no previous bouquet or the service reference has changed,
         // then records the current one.
         ServiceGroup bouquet = this.getBouquet();
         if (this.lastBouquet == null || !this.lastBouquet.getServiceRef().equals(bouquet.getServiceRef())) {
            this.loadBouquet(this.getBouquet());
         }

         this.lastBouquet = this.getBouquet();
         // Only refresh when the shown data is less than a minute old, otherwise rebuild the view
         if (AppState.active
            && !(this.timelineView.getNowDate() != null && new Date().getTime() - this.timelineView.getNowDate().getTimeInMillis() > 60000L)
            && this.timelineShown) {
            // Light path: the app is active, the timeline has already been shown and the now date
            // is missing or at most 60 s old. Returning after five minutes, for example, takes the
            // rebuild branch instead.
            this.timelineView.refreshNowDate();
         } else {
            // First resume, inactive app or stale now date: marks the timeline as shown, relabels
            // the day buttons and reloads the whole view.
            this.timelineShown = true;
            this.setupDayButtons();
            this.timelineView.reload();
         }
      }
   }

   @Override
   public void showDetailEpgView(final Activity parent, final EpgEvent event, final View source, String eventType, boolean showList, boolean scrollFirst) {
      super.showDetailEpgView(parent, event, source, eventType, showList, scrollFirst);
      if (parent.findViewById(R.id.fragmentDetail) != null) {
         this.timelineView.setSelectedEventAndScroll(event);
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if (pendingDetailView) {
         pendingDetailView = false;
         if (pendingEvent != null) {
            Activity parent = mainActivity;
            EpgEvent event = pendingEvent;
            // Calls the base method directly and then repeats this class's selection step itself.
            super.showDetailEpgView(parent, event, null, null, false, false);
            if (parent.findViewById(R.id.fragmentDetail) != null) {
               this.timelineView.setSelectedEventAndScroll(event);
            }
         }
      } else if (TimerEditFragment.pendingFlag) {
         TimerEditFragment.pendingFlag = false;
         this.showTimerEditor(mainActivity, TimerEditFragment.addMode, TimerEditFragment.timer);
      } else if (AutoTimerEditFragment.isLoaded) {
         AutoTimerEditFragment.isLoaded = false;
         this.showAutoTimerEditor(mainActivity, AutoTimerEditFragment.settings, AutoTimerEditFragment.isReadOnly, false);
      }
   }

   @Override
   public void savePageScroll() {
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {
      if (mainActivity != null) {
         if ("SHOW_DETAILVIEW".equals(event.getPropertyName()) && this.timelineView != null) {
            this.showDetailByTitle(null);
         } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName())) {
            // Switching receiver clears the selection and refreshes the now marker on the UI
            // thread.
            this.getActivity().runOnUiThread(new Runnable() {
               public void run() {
                  TimelineFragment.this.resetSelection();
                  if (TimelineFragment.this.timelineView != null) {
                     TimelineFragment.this.timelineView.setSelectedEvent(null);
                     TimelineFragment.this.timelineView.refreshNowDate();
                  }
               }
            });
         } else if ("SHOW_SINGLE_VIEW_SERVICE".equals(event.getPropertyName()) && this.timelineView != null) {
            // The event's new value is the service whose single EPG is opened within the current
            // bouquet.
            this.showSingleEpgView(mainActivity, this.getBouquet(), (Service2)event.getNewValue(), null, null);
         } else if ("EVENT_SELECTED".equals(event.getPropertyName()) && this.timelineView != null) {
            this.timelineView.setSelectedEvent(null);
            this.timelineView.refreshNowDate();
         } else if ("TIMELINE_CURRENTDATE_CHANGED".equals(event.getPropertyName()) && this.timelineView != null && this.isCurrentFragment()) {
            // Only the visible fragment updates its day highlight.
            this.updateSelectedDay();
         } else if ("EPG_TIMELINE_TIME_SELECTED".equals(event.getPropertyName()) && this.timelineView != null) {
            mainActivity.runOnUiThread(new Runnable() {
               public void run() {
                  if (TimelineFragment.this.timeDialog != null) {
                     TimelineFragment.this.timeDialog.dismiss();
                  }

                  Calendar temp = GregorianCalendar.getInstance(EpgManager.getTimeZone());
                  // The new value is an EpgEvent carrying the chosen start time. When its
                  // channelNumber is 0 the time is centred: with 180 visible minutes, 20:15
                  // becomes 18:45.
                  temp.setTime(((EpgEvent)event.getNewValue()).startTime);
                  if (((EpgEvent)event.getNewValue()).channelNumber == 0) {
                     temp.add(Calendar.MINUTE, -TimelineFragment.this.timelineView.getVisibleMinutes() / 2);
                  }

                  TimelineFragment.this.timelineView.setCurrentDate(temp);
               }
            });
         } else if ("EPG_TIMELINE_BOUQUET_SELECTED".equals(event.getPropertyName()) && this.timelineView != null) {
            mainActivity.runOnUiThread(new Runnable() {
               public void run() {
                  // The bouquet is stored first because the next two calls read it back through
                  // getBouquet; the sheet is dismissed last.
                  TimelineFragment.this.setBouquet((ServiceGroup)event.getNewValue());
                  TimelineFragment.this.timelineView.onBouquetLoaded(TimelineFragment.this.getBouquet());
                  TimelineFragment.this.loadBouquet(TimelineFragment.this.getBouquet());
                  if (TimelineFragment.this.bouquetDialog != null) {
                     TimelineFragment.this.bouquetDialog.dismiss();
                  }
               }
            });
         } else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            // A bouquet chosen in another view clears the selection here; the next four branches
            // do the same.
            this.resetSelection();
         } else if ("EPG_NOW_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            this.resetSelection();
         } else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            this.resetSelection();
         } else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            this.resetSelection();
         } else if ("CONTROL_BOUQUET_SELECTED".equals(event.getPropertyName())) {
            this.resetSelection();
         } else if (this.timelineView != null && "EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
            mainActivity.runOnUiThread(new Runnable() {
               public void run() {
                  TimelineFragment.this.timelineView.refreshData();
               }
            });
         } else if (this.timelineView != null
            && (
               "TIMER_DATA_AVAILABLE".equals(event.getPropertyName())
                  || "TIMER_REMOVED".equals(event.getPropertyName())
                  || "TIMER_STATE_CHANGED".equals(event.getPropertyName())
                  || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName())
            )) {
            // Timer changes rebuild the timer channels only while this fragment is current;
            // otherwise the event is dropped.
            if (this.isCurrentFragment()) {
               mainActivity.runOnUiThread(new Runnable() {
                  public void run() {
                     TimelineFragment.this.timelineView.buildTimerChannels();
                     TimelineFragment.this.timelineView.forceRefresh();
                  }
               });
            }
         } else if (this.timelineView != null && "TIMELINE_FONT_CHANGED".equals(event.getPropertyName())) {
            Integer refreshTime = (Integer)event.getNewValue();
            // Passes the new Integer value to setTimelineFont after updating FAB visibility.
            mainActivity.runOnUiThread(new TimelineFragment.ScrollToPositionTask(refreshTime));
         } else if (this.timelineView != null && "TIMELINE_HEIGHT_CHANGED".equals(event.getPropertyName())) {
            Integer refreshTime = (Integer)event.getNewValue();
            // Passes the new Integer value to setTimelineHeight.
            mainActivity.runOnUiThread(new TimelineFragment.ScrollToPositionRunnable(refreshTime));
         } else if (this.timelineView != null && "TIMELINE_SETTINGS_CHANGED".equals(event.getPropertyName())) {
            Boolean refreshTime = (Boolean)event.getNewValue();
            // The Boolean is unboxed and handed on as the argument for setTimelineDesc.
            mainActivity.runOnUiThread(new TimelineFragment.BooleanRefreshTask(refreshTime.booleanValue()));
         } else if ("TIMELINE_CAL_CLICKED".equals(event.getPropertyName())) {
            this.showTimeDialog();
         } else if ("TIMELINE_BQS_CLICKED".equals(event.getPropertyName())) {
            this.showBouquetDialog();
         } else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName())) {
            // Applies view settings only to the visible fragment: title row, FABs, options menu
            // and a forced redraw.
            if (this.isCurrentFragment() && this.timelineView != null) {
               this.updateTitleRow();
               this.updateFabVisibility();
               mainActivity.invalidateOptionsMenu();
               this.timelineView.forceRefresh();
            }
         } else if ("BOUQUET_DATA_CHANGED".equals(event.getPropertyName())
            && this.isCurrentFragment()
            && this.timelineView != null) {
            mainActivity.runOnUiThread(new TimelineFragment.TimelineRefreshTask());
         }
      }
   }

   @Override
   public MagazineCallbacks getListAdapter(EpgEvent event) {
      return new EpgSingleListAdapter(
         this.getActivity(),
         R.layout.listitem_event_single,
         null,
         new String[0],
         new int[0],
         0,
         this.getActivity(),
         event.toService(),
         this.getBouquet(),
         this,
         null,
         null,
         false,
         "EPGSingleForTimeline"
      );
   }

   @Override
   public String getTitle() {
      return mainActivity.getString(R.string.timeline);
   }

   /**
    * Does nothing without a timeline view.
    */
   public void loadBouquet(ServiceGroup bouquet) {
      if (this.timelineView != null) {
         this.timelineView.setBouquet(bouquet);
      }
   }

   @Override
   public void finishAction() {
      if (this.timelineView != null) {
         this.timelineView.finishActionMode();
      }
   }

   @Override
   public EpgEvent getSelectedEvent() {
      return EpgManager.getInstance((Context)mainActivity).timelineView.getSelectedEvent();
   }

   @Override
   public List<EpgEvent> getEvents() {
      List<EpgEvent> events = new ArrayList<>();
      if (EpgManager.getInstance((Context)mainActivity).timelineView.getSelectedEvent() != null) {
         events.add(EpgManager.getInstance((Context)mainActivity).timelineView.getSelectedEvent());
      }

      return events;
   }

   @Override
   public void reloadBouquet() {
      this.today = GregorianCalendar.getInstance(EpgManager.getTimeZone());
      if (this.timelineView != null) {
         this.timelineView.refreshNowDate();
      }

      EpgManager.getInstance((Context)mainActivity).notifyListeners("REFRESH_FINISHED", EpgSingleFragment.class.toString());
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      // The timeline view handles context items when present; otherwise they fall back to the base
      // class.
      return this.timelineView != null ? this.timelineView.onBouquetOrDateSelected(item) : super.onContextItemSelected(item);
   }

   /**
    * Posted for TIMELINE_SETTINGS_CHANGED after propertyChange has checked for a timeline view;
    * updates the FABs, then the timeline description setting.
    */
   private class BooleanRefreshTask implements Runnable {
      private boolean bFontUp;

      public BooleanRefreshTask(boolean bFontUp) {
         this.bFontUp = bFontUp;
      }

      public void run() {
         TimelineFragment.this.updateFabVisibility();
         TimelineFragment.this.timelineView.setTimelineDesc(this.bFontUp);
      }
   }

   /**
    * Runs on the Timer thread, so the refresh is moved to the UI thread. The view and autoRefresh
    * are checked again there, because either may have changed since the timer was scheduled.
    */
   private class RefreshTimerTask extends TimerTask {
      private RefreshTimerTask() {
      }

      public void run() {
         TimelineFragment.this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
               if (TimelineFragment.this.timelineView != null && TimelineFragment.this.autoRefresh) {
                  TimelineFragment.this.timelineView.refreshNowDate();
               }
            }
         });
      }
   }

   /**
    * Posted for TIMELINE_HEIGHT_CHANGED; applies the height value if the timeline view still
    * exists when it runs.
    */
   private class ScrollToPositionRunnable implements Runnable {
      private Integer refreshTime;

      public ScrollToPositionRunnable(Integer refreshTime) {
         this.refreshTime = refreshTime;
      }

      public void run() {
         if (TimelineFragment.this.timelineView != null) {
            TimelineFragment.this.timelineView.setTimelineHeight(this.refreshTime);
         }
      }
   }

   /**
    * Posted for TIMELINE_FONT_CHANGED; updates the FABs and applies the font value if the view
    * still exists.
    */
   private class ScrollToPositionTask implements Runnable {
      private Integer refreshTime;

      public ScrollToPositionTask(Integer refreshTime) {
         this.refreshTime = refreshTime;
      }

      public void run() {
         TimelineFragment.this.updateFabVisibility();
         if (TimelineFragment.this.timelineView != null) {
            TimelineFragment.this.timelineView.setTimelineFont(this.refreshTime);
         }
      }
   }

   /**
    * Posted for BOUQUET_DATA_CHANGED; refreshes the now marker if the view still exists when it
    * runs.
    */
   private class TimelineRefreshTask implements Runnable {
      private TimelineRefreshTask() {
      }

      public void run() {
         if (TimelineFragment.this.timelineView != null) {
            TimelineFragment.this.timelineView.refreshNowDate();
         }
      }
   }
}
