/*
 * Draws a scrollable programme guide: a column of channel picons or names on the left, a time
 * header with optional timer lanes on top, and each programme as a block whose x position is its
 * start time in minutes multiplied by pixelsPerMinute. Horizontal drags change scrollX, and each
 * onDraw turns that into currentDate, the time at the left edge of the timeline area; vertical
 * drags change the static shiftY. When the left-edge time or the visible rows leave the window of
 * the last load, onDraw starts a TimelineLoader. The loader queries the database on a background
 * thread, replaces the static channels and timerChannels lists, and reports the loaded row window
 * back through onDataLoaded. Much of the layout state is static and shared by every instance and
 * by the loader. initializeView must run before drawing, because it creates the paints, bitmaps,
 * calendars and scroller that the drawing and touch code use.
 */
package de.zenrotec.dreamepg.epgtimeline;

import app.database.EpgDatabase;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.view.ActionMode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import app.listeners.Preferences;
import app.ui.detail.EventDetailFragment;
import app.dialogs.EventPopupDialog;
import app.epg.list.EpgCursorAdapter;
import app.enigma.web.EpgManager;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.DataUpdateTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;
import app.epg.timeline.EpgEventHolder;
import app.epg.timeline.TimelineActionCallback;
import app.epg.timeline.TimelineGestureListener;
import app.epg.timeline.TimelineScroller;
import app.listeners2.TimerItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom view that owns the guide's drawing, touch handling, selection and contextual action mode.
 * Layout numbers are recomputed by initializeView each time a setting, bouquet or date changes.
 */
public class DreamTimelineView extends View {
    /**
     * Decides what onCreateContextMenu fills the menu with and how onBouquetOrDateSelected reads
     * the chosen item's title.
     */
    public enum ViewMode {
        BOUQUET_SELECTION, DATE_SELECTION;

        ViewMode() {
        }
    }

    /**
     * Row height in pixels. initializeView overwrites it through getTimelineItemHeight, and the
     * static loader reads it to work out which rows are visible.
     */
    public static int channelHeight = 117;
    /**
     * Height of the top band that holds the time labels and, when timers are enabled, the timer
     * lanes. Taps above it are ignored and rows start below it.
     */
    public static int headerHeight = 40;
    public static View activeView;
    public static ServiceGroup selectedBouquet;
    /**
     * Baseline y of the header text. initializeView recalculates it together with headerHeight.
     */
    public static int titleOffsetY = headerHeight - 15;
    /**
     * Set to true by every onTouchEvent call; nothing in this class reads it.
     */
    public static boolean touchConsumed = false;
    /**
     * X coordinate where the timeline area starts. Every event, tick and past-area position is
     * offset by this width.
     */
    public static int channelColumnWidth = 145;
    /**
     * Horizontal scale of the guide: 12 px per minute gives 720 px per hour.
     */
    public static int pixelsPerMinute = 12;
    /**
     * Width of 30 minutes of time (12 * 30 = 360 px). drawHeader places one label and tick every
     * hourWidth while advancing its calendar by 30 minutes.
     */
    public static int hourWidth = pixelsPerMinute * 30;
    public static int padding = 10;
    /**
     * Vertical scroll offset. It is 0 at the top and negative when scrolled down, and onTouchEvent
     * keeps it between -getLimitY() and 0. It is static so the loader can read it when choosing
     * rows.
     */
    public static float shiftY = 0.0F;
    /**
     * Screen size in pixels, written by updateScreenMetrics and used as the right and bottom
     * drawing limits.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Rows of the guide, one holder per service with its events. The loader clears and refills
     * this list from a background thread while onDraw iterates it; CopyOnWriteArrayList iterators
     * work on a snapshot, so drawing does not hit a concurrent modification.
     */
    public static final CopyOnWriteArrayList<EpgEventHolder> channels = new CopyOnWriteArrayList<>();
    /**
     * The four timer lanes built by buildTimerChannels and drawn inside the header by drawTimers.
     */
    public static final CopyOnWriteArrayList<EpgEventHolder> timerChannels = new CopyOnWriteArrayList<>();
    /**
     * Time at the left edge of the timeline area. onDraw recomputes it each frame from viewDate
     * and scrollX, and resetDate, initializeView and setCurrentDate replace it.
     */
    public static Calendar currentDate = null;
    /**
     * Makes the loader update picons for the bouquet only on its first run. setBouquet resets it
     * so a newly chosen bouquet gets its picons updated.
     */
    public static boolean dataLoaded = false;

    public int recordColor;
    /**
     * Number of minutes that fit between the channel column and the right screen edge, computed at
     * the end of initializeView.
     */
    public int visibleMinutes;
    public int favColor;
    /**
     * Distance in pixels above the header bottom where the timer lane area begins; drawTimers
     * draws its lines relative to it.
     */
    public int timerLaneOffset;
    public int selectedColor;
    public int iconSize;
    public int channelTextColor;
    public boolean showMovies;
    public EpgEvent selectedEvent;
    public String currentDateText;
    public Bitmap spinnerIcon;
    public boolean darkTheme;
    public Bitmap timerIcon;
    public boolean needsRedraw;
    public Bitmap justPlayIcon;
    public Bitmap offlineIcon;
    /**
     * Millisecond offset from EpgManager that is added to event start and end times before they
     * are compared with screen time.
     */
    public int timeOffset;
    public Bitmap movieIcon;
    public Bitmap movieSelectedIcon;
    public int currentTimeColor;
    public ViewMode viewMode;
    public Rect channelRect;
    public Rect dateRect;
    public boolean timerEnabled;
    /**
     * rangeBefore and rangeAfter give how far, in milliseconds, the left-edge time may move from
     * lastLoadTime before onDraw starts a new load. updateScreenMetrics sets both.
     */
    public long rangeAfter;
    /**
     * Loader started by refreshData, which cancelLoading can cancel and onDataLoaded clears.
     */
    public TimelineLoader loaderTask;
    public long rangeBefore;
    public OverScroller scroller;
    public GestureDetectorCompat gestureDetector;
    /**
     * Reference "now" used for the past shading and the running-programme highlight. It changes
     * only when refreshNowDate or goToNow is called, not on every frame.
     */
    public Calendar nowDate;
    public TextPaint titlePaint;
    public TextPaint eventPaint;
    public TextPaint titlePaintLarge;
    public TextPaint selectedTitlePaint;
    public TextPaint descPaint;
    public TextPaint invertedDescPaint;
    public String loadingText;
    public Typeface semiboldTypeface;
    public Typeface boldTypeface;
    public int backgroundColor;
    public int primeColor;
    public int invertedTextColor;
    public int piconBackgroundColor;
    public ActionMode actionMode;
    public int toolbarColor;
    public int pastColor;
    public int actionbarTextColor;
    public int drawColor;
    public int dividerColor;
    public int linesColor;
    /**
     * True while a loader is running. refreshData and onDraw check it so that only one load starts
     * at a time, and drawEvents shows the loading text for empty rows while it is set.
     */
    public boolean refreshing = false;
    /**
     * Axis locked for the current drag: -1 undecided, 0 horizontal, 1 vertical. On ACTION_UP it is
     * copied into lastTouchAxis and reset.
     */
    public int touchAxis = -1;
    public int lastTouchAxis = -1;
    public boolean usePicons = false;
    /**
     * Row height mode, one of -1 to 3, that getTimelineItemHeight maps to a pixel height.
     */
    public Integer timelineHeightMode = 1;
    public boolean touchDisabled = false;
    public boolean hasPicons = false;
    public final Paint paint = new Paint();
    /**
     * Prime time as minutes of the day: 1215 is 20 * 60 + 15, that is 20:15. A stored "prime_time"
     * preference replaces it in initializeView.
     */
    public int primeMinutes = 1215;
    public int dateShift = 0;
    /**
     * Horizontal drag offset in pixels from viewDate. Negative values move the guide later in
     * time: -720 px shows the time 60 minutes after viewDate at the left edge.
     */
    public float scrollX = 0.0F;
    public float textScale = 1.0F;
    /**
     * downX and downY are the anchor of the current drag, and -1 means no anchor. startScrollX and
     * startScrollY hold the scroll offsets at ACTION_DOWN, so ACTION_UP can tell a tap from a
     * drag.
     */
    public float downX = -1.0F;
    public float downY = -1.0F;
    public float deltaX = -1.0F;
    public float deltaY = -1.0F;
    public float startScrollX = -1.0F;
    public float startScrollY = -1.0F;
    /**
     * Service references already queued for a background EPG update by the loader, so each service
     * is queued at most once during this view's lifetime.
     */
    public final CopyOnWriteArrayList<String> channelNames = new CopyOnWriteArrayList<>();
    /**
     * Left-edge time in milliseconds at which the last load was started; onDraw measures
     * horizontal drift from it.
     */
    public long lastLoadTime = 0L;
    /**
     * minIndex and maxIndex are the 1-based row window of the last completed load. onDraw reloads
     * when the visible rows leave this window.
     */
    public int minIndex = 1;
    public int maxIndex = 20;
    public int smallTextSize = 19;
    public int titleTextSize = 23;
    public int descTextSize = 18;
    public String noDataText = "";
    /**
     * Gesture, scrolling and action mode helpers are built with this view so they can reach its
     * fields.
     */
    public final GestureDetector.SimpleOnGestureListener gestureListener = new TimelineGestureListener(this);
    public Runnable scrollRunnable = new TimelineScroller(this);
    public final ActionMode.Callback actionModeCallback = new TimelineActionCallback(this);
    public Context context;
    /**
     * Time shown at the left edge when scrollX is 0; horizontal scrolling is measured from it.
     */
    public Calendar viewDate;
    /**
     * Font style index. Pairs of values share a size, and odd values use the bold title face; see
     * getTitleTextSize and getTitleTypeFace.
     */
    public int fontStyle;
    public boolean showDescription;

    /**
     * Parses a database date string with the pattern of EpgDatabase.dbDateTime(). Null or empty
     * input gives null, and unparsable input throws ParseException, which the loader catches to
     * skip the row.
     */
    public Date parseDate(String dateStr) throws ParseException {
        if (dateStr != null && dateStr.length() > 0) {
            return DateUtils.parseDate(dateStr, EpgDatabase.dbDateTime().getPattern());
        }
        return null;
    }

    /**
     * Static entry point that forwards a tap to onTapAt.
     */
    public static void dispatchTap(DreamTimelineView timelineView, float x, float y, boolean isLongClick, boolean forceShowDetails) {
        timelineView.onTapAt(x, y, isLongClick, forceShowDetails);
    }

    /**
     * Handles a tap or long press. Header taps do nothing, taps in the channel column run the
     * configured picon action, and taps in the timeline area pick the event under the finger and
     * then show the popup, details or contextual bar chosen in preferences.
     */
    public final void onTapAt(float x, float y, boolean isLongClick, boolean forceShowDetails) {
        if (y < headerHeight) {
            return;
        }

        if (x < channelColumnWidth) {
            // Row index from y. Example with headerHeight 40, shiftY -117 and channelHeight 117: y
            // 200 gives (200 - 40 + 117) / 117 = 2.36, which truncates to row 2. Indexes outside
            // the channels list are ignored.
            int channelIndex = (int) ((y - headerHeight - shiftY) / channelHeight);

            if (channels.size() > channelIndex && channelIndex >= 0) {
                EpgEventHolder channel = channels.get(channelIndex);

                String action;

                // The action comes from profile preferences. Defaults are "1" for a short tap and
                // "2" for a long press, and values other than 1 to 3 do nothing.
                if (isLongClick) {
                    action = Preferences.getInstance(context).getPrefs().getString(Preferences.getInstance(context).toProfileKey("picon_long_click"), "2");
                } else {
                    action = Preferences.getInstance(context).getPrefs().getString(Preferences.getInstance(context).toProfileKey("picon_short_click"), "1");
                }

                // "1" asks listeners to show the single-service view, "2" queues a high-priority
                // zap task, and "3" starts a scan for the service. Each action is skipped when the
                // service cannot be found by the row's reference.
                if ("1".equals(action)) {
                    Service2 channelObject = EpgManager.getInstance(context).findChannel(channel.bouquetName);

                    if (channelObject != null) {
                        EpgManager.getInstance(context).notifyListeners("SHOW_SINGLE_VIEW_SERVICE", channelObject);
                    }
                } else if ("2".equals(action)) {
                    Service2 channelObject = EpgManager.getInstance(context).findChannel(channel.bouquetName);

                    if (channelObject != null) {
                        TaskManager.getInstance(EpgManager.getInstance(context).activity).addTask(new ZapAction("Zap to " + channelObject.serviceName, BaseTask.TaskPriority.HIGH, channelObject));
                    }
                } else if ("3".equals(action)) {
                    Service2 channelObject = EpgManager.getInstance(context).findChannel(channel.bouquetName);

                    if (channelObject != null) {
                        EpgManager.getInstance(context).startScan(channelObject, EpgManager.getInstance(context).activity);
                    }
                }
            }
            // Channel-column taps stop here, so they never change the selected event.
            return;
        }

        // Remembers the previous selection so a second tap on the same event can be told apart
        // from a new one.
        EpgEvent oldEvent = selectedEvent;
        int channelIndex = (int) ((y - headerHeight - shiftY) / channelHeight);

        if (channels.size() > channelIndex && channelIndex >= 0) {
            EpgEventHolder channel = channels.get(channelIndex);

            Date date = new Date();
            // Rebuilds the left-edge time the same way onDraw does, then adds the tap's distance
            // into the timeline in whole minutes. Example: scrollX -720 gives viewDate + 60
            // minutes, and a tap 360 px right of the column adds 30 more.
            date.setTime(viewDate.getTimeInMillis() + Math.round(scrollX) * -1 / pixelsPerMinute * 60 * 1000);
            date = DateUtils.addMinutes(date, Math.round((x - channelColumnWidth) / pixelsPerMinute));

            int timezoneOffset = timeOffset;

            EpgEvent selectedEventNew = null;
            // Picks the first event whose shifted start is before the tap time and whose shifted
            // end is after it. Events without a start or end are skipped, and a tap in a gap
            // selects nothing (null).
            for (EpgEvent event : channel.events) {
                if (event.startTime == null) {
                    continue;
                }

                if (event.startTime.getTime() + timezoneOffset >= date.getTime()) {
                    continue;
                }

                if (event.endTime == null || event.endTime.getTime() + timezoneOffset <= date.getTime()) {
                    continue;
                }

                selectedEventNew = event;

                break;
            }

            setSelectedEvent(selectedEventNew);

            // Tap behaviour preference "eventpopup_click": 0 opens a popup dialog, 1 opens the
            // detail view, and 2 uses the contextual action bar. The default is 1.
            int preference = Preferences.peekInstance().getInt2("eventpopup_click", 1);

            // A newly selected event either updates an open detail fragment, opens details when
            // forced, or, in mode 2, starts or refreshes the contextual bar.
            if (selectedEvent != null) {
                if (!selectedEvent.isSameEvent(oldEvent)) {
                    if (isDetailShown()) {
                        if (MainActivity.activeFragment != null && MainActivity.activeFragment instanceof EventDetailFragment) {
                            ((EventDetailFragment) MainActivity.activeFragment).setEvent(selectedEvent);

                            EpgManager.getInstance(context).notifyListeners("SHOW_DETAILVIEW", selectedEvent);
                        }
                    } else {
                        if (forceShowDetails) {
                            EpgManager.getInstance(context).notifyListeners("SHOW_DETAILVIEW", selectedEvent);
                        } else {
                            if (actionMode == null) {
                                if (preference == 2) {
                                    startContextualMode(this, selectedEvent);
                                }
                            } else {
                                if (preference == 2) {
                                    EpgCursorAdapter.updateMenuItems(this, selectedEvent, getContextualMenuObject(), getContext(), null);
                                }
                            }

                        }
                    }
                } else {
                    // Tapping the already selected event again in mode 2 closes the action mode,
                    // which also clears the selection unless details are shown.
                    if (selectedEvent != null && selectedEvent.isSameEvent(oldEvent)) {
                        if (preference == 2) {
                            finishActionMode();
                        }
                    }
                }
            }

            // Runs after the selection logic for a new or repeated selection. When no detail pane
            // is open and details were not forced, it shows a one-time help hint and then the
            // popup (mode 0) or the detail view (mode 1). Exceptions while showing the dialog are
            // swallowed.
            EpgEvent shownEvent = selectedEvent;

            if (shownEvent != null && !isDetailShown()) {
                if (!forceShowDetails) {
                    EpgManager.getInstance(getContext()).showHelpOnce(2, R.string.help_timeline_click, EpgManager.getInstance(context).activity);

                    if (preference == 0) {
                        EventPopupDialog eventDialog = new EventPopupDialog();
                        eventDialog.event = shownEvent;
                        try {
                            eventDialog.show(EpgManager.getInstance(context).activity.getFragmentManager(), "fragment_event_dialog");
                        } catch (Exception e) {

                        }
                    } else if (preference == 1) {
                        EpgManager.getInstance(context).notifyListeners("SHOW_DETAILVIEW", shownEvent);
                    }
                }
            }
        }

        // Redraws so the selection highlight follows the tap.
        invalidate();
    }

    /**
     * Resets vertical scroll and places now in the middle of the timeline area. Example: screen
     * 1080 and column 145 give -935 / 2 / 12 = -38, so currentDate starts 38 minutes before now.
     */
    public static void resetDate(Activity activity) {
        shiftY = 0;

        currentDate = GregorianCalendar.getInstance(EpgManager.getTimeZone());

        currentDate.setTime(new Date());
        currentDate.add(Calendar.MINUTE, -(EpgManager.getInstance((Context) activity).getScreenWidth() - channelColumnWidth) / 2 / pixelsPerMinute);
    }

    /**
     * Builds the view for a given start date and bouquet. The font, height and description
     * settings read here are read again, with the same defaults, inside initializeView.
     */
    public DreamTimelineView(Context context, Date date, ServiceGroup bouquet) {
        super(context);

        this.context = context;

        selectedBouquet = bouquet;

        fontStyle = Preferences.peekInstance().getInt2("timeline_font", EpgManager.getInstance(getContext()).isLargeScreen() ? 8 : 2);

        timelineHeightMode = Preferences.peekInstance().getInt2("timeline_height", EpgManager.getInstance(getContext()).isLargeScreen() ? 0 : 1);

        showDescription = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("timeline_desc"), EpgManager.getInstance(getContext()).isLargeScreen());

        scrollX = 0;

        initializeView(date, bouquet);
    }

    /**
     * Constructor used when the view is inflated from a layout. In the layout editor it returns
     * before touching EpgManager. Otherwise it centres now on screen, prefers the static
     * currentDate from an earlier view when one exists, and falls back to the first bouquet when
     * none is selected.
     */
    public DreamTimelineView(Context context, AttributeSet attrs) {
        super(context);

        if (isInEditMode()) {
            return;
        }

        this.context = context;

        viewDate = GregorianCalendar.getInstance();
        viewDate.add(Calendar.MINUTE, -(EpgManager.getInstance(context).getScreenWidth() - channelColumnWidth) / 2 / pixelsPerMinute);

        if (currentDate != null) {
            viewDate = (Calendar) currentDate.clone();
        }

        if (selectedBouquet == null) {
            if (EpgManager.getInstance(context).getBouquets().size() > 0) {
                selectedBouquet = (ServiceGroup) EpgManager.getInstance(context).getBouquets().get(0);
            }
        }

        scrollX = 0;

        initializeView(viewDate.getTime(), selectedBouquet);
    }

    /**
     * Static accessors used by the helper classes to reach this view's scroller, rows, row height,
     * last touch axis and action mode.
     */
    public static OverScroller getScroller(DreamTimelineView timelineView) {
        return timelineView.scroller;
    }

    public static CopyOnWriteArrayList<EpgEventHolder> getChannels() {
        return channels;
    }

    public static int getChannelHeight() {
        return channelHeight;
    }

    public static int getLastTouchAxis(DreamTimelineView timelineView) {
        return timelineView.lastTouchAxis;
    }

    public static ActionMode setActionMode(DreamTimelineView timelineView, ActionMode actionMode) {
        timelineView.actionMode = actionMode;

        return actionMode;
    }

    /**
     * Starts a fling from the current offsets. Any running fling is stopped first, x is unbounded,
     * y is limited to 0 through getLimitY() with 500 px of vertical overscroll, and scrollRunnable
     * is removed and posted again so only one copy is pending.
     */
    public static void flingScroll(DreamTimelineView timelineView, int velocityX, int velocityY) {
        timelineView.scroller.forceFinished(true);

        int maxY = timelineView.getLimitY();
        int minY = 0;

        // The scroller works with positive offsets while scrollX and shiftY are negative when
        // scrolled, so both are negated on the way in.
        timelineView.scroller.fling(Float.valueOf(timelineView.scrollX).intValue() * -1, Float.valueOf(shiftY).intValue() * -1, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, minY, maxY, 0, 500);

        ViewCompat.postInvalidateOnAnimation(timelineView);

        timelineView.removeCallbacks(timelineView.scrollRunnable);
        timelineView.post(timelineView.scrollRunnable);
    }

    /**
     * Maps timelineHeightMode to a row height. Picon rows use fixed pixel heights (145, 178, 238,
     * 288, or 100 for -1), text rows use density-independent values converted with dpToPx, and any
     * other mode returns 0.
     */
    public final int getTimelineItemHeight(boolean hasPicon) {

        if (hasPicon) {
            if (timelineHeightMode == 0) {
                return 145;
            } else if (timelineHeightMode == 2) {
                return 238;
            } else if (timelineHeightMode == 1) {
                return 178;
            } else if (timelineHeightMode == 3) {
                return 288;
            } else if (timelineHeightMode == -1) {
                return 100;
            }
        } else {
            if (timelineHeightMode == 0) {
                return EpgManager.dpToPx(45);
            } else if (timelineHeightMode == 2) {
                return EpgManager.dpToPx(75);
            } else if (timelineHeightMode == 1) {
                return EpgManager.dpToPx(55);
            } else if (timelineHeightMode == 3) {
                return EpgManager.dpToPx(100);
            } else if (timelineHeightMode == -1) {
                return EpgManager.dpToPx(30);
            }
        }

        return 0;
    }

    /**
     * Applies a choice from the context menu by matching its title against bouquet names or dated
     * labels. A bouquet resets both scroll offsets and reinitialises the view; a date moves to
     * that label's date plus 30 minutes. Returns false when nothing matches.
     */
    public boolean onBouquetOrDateSelected(MenuItem item) {
        if (viewMode == ViewMode.BOUQUET_SELECTION) {
            for (ServiceGroup bqx : EpgManager.getInstance(getContext()).getBouquets()) {
                if (item.getTitle().equals(bqx.name3)) {
                    scrollX = 0;
                    shiftY = 0;
                    selectedBouquet = bqx;

                    initializeView(viewDate.getTime(), bqx);
                    return true;
                }
            }
        } else if (viewMode == ViewMode.DATE_SELECTION) {
            for (DatedLabel item2 : EpgManager.getInstance(getContext()).getOverviewItems(true, true, 2, true, true)) {
                if (item2.label.equals(item.getTitle())) {
                    Calendar cal = GregorianCalendar.getInstance(EpgManager.getTimeZone());
                    cal.setTime(item2.date);
                    cal.add(Calendar.MINUTE, 30);
                    setCurrentDate(cal);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Recomputes everything that depends on settings, theme and screen: text sizes, column width,
     * row and header heights, colours, icons, paints, calendars, scroller and prime time. It then
     * starts a data load. viewDate and currentDate are both reset to the given date.
     */
    public void initializeView(Date date, ServiceGroup bouquet) {
        EpgManager.log("initializeView", false, false, false);

        int fontDefault = EpgManager.getInstance(getContext()).isLargeScreen() ? 8 : 2;
        int heightDefault = !EpgManager.getInstance(getContext()).isLargeScreen() ? 1 : 0;

        if (EpgManager.getInstance(context).hasPicons()) {
            hasPicons = true;
        } else {
            hasPicons = false;
        }

        // A scaled density of exactly 1 is raised to 1.2. With 1.2 the defaults become
        // smallTextSize 12, titleTextSize 14 and descTextSize 10 (9 * 1.2 = 10.8, truncated).
        textScale = EpgManager.getScaledDensity();

        if (textScale == 1) {
            textScale = 1.2f;
        }

        smallTextSize = (int) (10 * textScale);
        titleTextSize = (int) (12 * textScale);
        descTextSize = (int) (textScale * 9);

        fontStyle = Preferences.peekInstance().getInt2("timeline_font", fontDefault);
        timelineHeightMode = Preferences.peekInstance().getInt2("timeline_height", heightDefault);

        showDescription = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("timeline_desc"), EpgManager.getInstance(getContext()).isLargeScreen());
        timerEnabled = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_show_timerline"), false);
        showMovies = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_show_movie"), true);

        timeOffset = EpgManager.getTimezoneOffset();

        // Wide-picon layout: start at 275 px, or the stored widest picon plus 55, cap at 455, drop
        // back to 275 unless "maxPiconWidthUpdated" is set, and finally cap at a fifth of the
        // screen width. Example: picon width 300 gives 355, then 275 without the flag, then 216 on
        // a 1080 px screen.
        if (EpgManager.getInstance(context).usePiconsWide()) {
            channelColumnWidth = 275;

            long picWidth = Preferences.getInstance(context).getPrefs().getLong(Preferences.getInstance(context).toProfileKey("maxPiconWidth"), 0);

            if (picWidth > 0) {
                channelColumnWidth = (int) picWidth + 55;
            }

            if (channelColumnWidth > 455) {
                channelColumnWidth = 455;
            }

            boolean maxWidthUpdated = Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("maxPiconWidthUpdated"), false);

            if (!maxWidthUpdated && channelColumnWidth > 275) {
                channelColumnWidth = 275;
            }

            int maxWidth = EpgManager.getInstance(getContext()).getScreenWidth() / 5;
            if (channelColumnWidth > maxWidth) {
                channelColumnWidth = maxWidth;
            }

            // Row height is set before the aspect check below, which needs it.
            channelHeight = getTimelineItemHeight(true);

            // keep the picon column proportional to the row height
            if ((double) (channelColumnWidth - 55) / (double) 1.7 > (double) channelHeight) {
                // Example: channelHeight 100 and width 275 give (275 - 55) / 1.7 = 129.4, which is
                // more than 100, so the width becomes 100 * 1.7 + 55 = 225.
                channelColumnWidth = (int) ((double) channelHeight * (double) 1.7 + (double) 55);
            }

            boolean showPicons = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_usepicons"), true);

            boolean fixedWidth = false;

            // With picons switched off, the column is set to a fifth of the screen width,
            // replacing all the limits above.
            if (!showPicons) {
                fixedWidth = true;
            }

            if (fixedWidth) {
                channelColumnWidth = maxWidth;
            }
        } else {
            // Narrow layout: start at 80 dp, or the widest picon plus 55, clamp between 165 and
            // 275, use 165 unless "maxPiconWidthUpdated" is set, then cap at a fifth of the screen
            // width.
            channelColumnWidth = EpgManager.dpToPx(80);

            long picWidth = Preferences.getInstance(context).getPrefs().getLong(Preferences.getInstance(context).toProfileKey("maxPiconWidth"), 0);

            if (picWidth > 0) {
                channelColumnWidth = (int) picWidth + 55;
            }

            if (channelColumnWidth > 275) {
                channelColumnWidth = 275;
            }

            if (channelColumnWidth < 165) {
                channelColumnWidth = 165;
            }

            boolean maxWidthUpdated = Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("maxPiconWidthUpdated"), false);

            if (!maxWidthUpdated && channelColumnWidth > 165) {
                channelColumnWidth = 165;
            }

            int maxWidth = EpgManager.getInstance(getContext()).getScreenWidth() / 5;
            if (channelColumnWidth > maxWidth) {
                channelColumnWidth = maxWidth;
            }

            channelHeight = getTimelineItemHeight(false);

            boolean showPicons = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_usepicons"), true);

            boolean fixedWidth = false;

            if (!showPicons) {
                fixedWidth = true;
            }

            if (fixedWidth) {
                channelColumnWidth = maxWidth;
            }
        }

        // With timer lanes the header is 40 dp tall with at least 50 px, and the text baseline
        // sits 30 dp above the header bottom, or at 15 px when the minimum applies. Without timers
        // the header is 24 dp.
        if (timerEnabled) {
            headerHeight = EpgManager.dpToPx(40);
            titleOffsetY = headerHeight - EpgManager.dpToPx(30);

            if (headerHeight < 50) {
                headerHeight = 50;
                titleOffsetY = 15;
            }
        } else {
            headerHeight = EpgManager.dpToPx(24);
            titleOffsetY = headerHeight - EpgManager.dpToPx(10);
        }

        // Rows are seeded from the bouquet's services only when the shared list is empty, so names
        // and picons can be drawn before the first load finishes. Rows left by an earlier instance
        // are kept.
        if (channels.size() == 0) {
            List<EpgEventHolder> cAll = new ArrayList<EpgEventHolder>();

            if (bouquet != null) {
                for (Service2 eventItem : bouquet.services) {
                    EpgEventHolder channelInfo = new EpgEventHolder(context, eventItem.getServiceRef(), eventItem.serviceName);

                    cAll.add(channelInfo);
                }

                channels.addAll(cAll);
            }
        }

        // Timer lanes start 30 px above the header bottom; drawTimers offsets each lane from
        // there.
        timerLaneOffset = 30;

        iconSize = EpgManager.dpToPx(18);

        noDataText = context.getResources().getString(R.string.no_epg_data);
        loadingText = context.getResources().getString(R.string.loading_data);

        Preferences cm = Preferences.getInstance(getContext());

        String theme = cm.getPrefs().getString(cm.toProfileKey("theme_id"), "light");

        // Any theme id that does not start with "light" counts as dark. The default id is "light".
        darkTheme = true;

        if (theme.startsWith("light")) {
            darkTheme = false;
        }

        backgroundColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_background);

        // Preference "picon_background_timeline": 0 uses the default picon background, 1 the light
        // one, and any other value the dark one. The same value later picks channelTextColor.
        if (Preferences.peekInstance().getInt2("picon_background_timeline", 0) == 0) {
            piconBackgroundColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_background_picon_default);
        } else if (Preferences.peekInstance().getInt2("picon_background_timeline", 0) == 1) {
            piconBackgroundColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_background_picon_light);
        } else {
            piconBackgroundColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_background_picon_dark);
        }

        toolbarColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_secondtoolbar);
        actionbarTextColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.colorActionbarText);

        drawColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_draw);
        dividerColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_divider);
        linesColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_lines);

        recordColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_record);
        favColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_fav);
        selectedColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_selected);
        EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_selected_border);

        EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_spinner);
        EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_titlepageindicator_outer);
        EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_background);

        currentTimeColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_current);

        primeColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_prime);

        invertedTextColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_inverted_text);
        pastColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_past);

        EpgDatabase.weekdayNames = null;

        usePicons = Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_usepicons"), true);

        // Registers this view with EpgManager as its timeline view.
        EpgManager.getInstance(context).timelineView = this;

        spinnerIcon = BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_spinner));
        timerIcon = BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_timer));
        justPlayIcon = BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_timer_justplay));
        offlineIcon = BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_timer_offline));

        BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_timer_justplay_inverted));
        BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_timer_offline_inverted));

        movieIcon = BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_movie));
        movieSelectedIcon = BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_movie_selected));

        semiboldTypeface = Typeface.createFromAsset(EpgManager.getInstance(context).activity.getAssets(), "fonts/OpenSans-Semibold.ttf");
        boldTypeface = Typeface.createFromAsset(EpgManager.getInstance(context).activity.getAssets(), "fonts/OpenSans-Bold.ttf");

        // Shrinks the spinner icon so its larger side fits 24 px while keeping its aspect ratio.
        // Example: a 48 x 32 icon gives xScale 0.5 and yScale 0.75, the smaller 0.5 is used, and
        // the result is 24 x 16. Any exception keeps the unscaled bitmap.
        int maxIconSize = 24;

        Bitmap bitmap = spinnerIcon;

        try {
            int width = 0;
            int height = 0;

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            float xScale = maxIconSize / (float) width;
            float yScale = maxIconSize / (float) height;

            float scale = xScale;
            if (xScale <= yScale) {
                scale = xScale;
            } else {
                scale = yScale;
            }

            Matrix matrix = new Matrix();

            matrix.postScale(scale, scale);

            if (width > 0 && height > 0) {
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                BitmapDrawable drawable = new BitmapDrawable(scaledBitmap);

                scaledBitmap.getWidth();
                scaledBitmap.getHeight();

                bitmap = drawable.getBitmap();
            }
        } catch (Exception e) {

        }

        spinnerIcon = bitmap;

        // Screen metrics must be refreshed before the column and header rectangles below are built
        // from them.
        updateScreenMetrics();

        channelRect = new Rect(0, headerHeight, channelColumnWidth, screenHeight);
        dateRect = new Rect(0, 0, screenWidth, headerHeight);

        nowDate = GregorianCalendar.getInstance(EpgManager.getTimeZone());

        viewDate = GregorianCalendar.getInstance(EpgManager.getTimeZone());
        viewDate.setTime(date);

        currentDate = GregorianCalendar.getInstance(EpgManager.getTimeZone());
        currentDate.setTime(date);

        // Each TextPaint copies the shared paint as it is at that moment, so the size, typeface
        // and colour set just before each copy decide its style. titlePaintLarge gets the title
        // size and face, titlePaint the small bold face, eventPaint 15 * textScale, descPaint the
        // description size, and invertedDescPaint and selectedTitlePaint the inverted text colour.
        paint.setColor(drawColor);
        paint.setAntiAlias(true);

        paint.setTextSize(getTitleTextSize());

        paint.setTypeface(getTitleTypeFace());

        titlePaintLarge = new TextPaint(paint);
        titlePaintLarge.setAntiAlias(true);

        paint.setTextSize(smallTextSize);
        paint.setTypeface(boldTypeface);

        titlePaint = new TextPaint(paint);
        titlePaint.setAntiAlias(true);

        paint.setTextSize(15 * textScale);
        paint.setTypeface(semiboldTypeface);

        eventPaint = new TextPaint(paint);
        eventPaint.setAntiAlias(true);

        paint.setTypeface(semiboldTypeface);
        paint.setTextSize(getDescTextSize());

        descPaint = new TextPaint(paint);
        descPaint.setAntiAlias(true);

        paint.setColor(invertedTextColor);

        invertedDescPaint = new TextPaint(paint);
        invertedDescPaint.setAntiAlias(true);

        paint.setTextSize(smallTextSize);
        paint.setTypeface(boldTypeface);

        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());

        selectedTitlePaint = new TextPaint(paint);
        selectedTitlePaint.setAntiAlias(true);

        // The shared paint is returned to the normal draw colour, because the drawing methods
        // assume it as their starting colour.
        paint.setColor(drawColor);

        // Channel name colour is chosen to contrast with the picon background: inverted text on a
        // light background in the dark theme, and inverted text on a dark background in the light
        // theme.
        if (Preferences.peekInstance().getInt2("picon_background_timeline", 0) == 0) {
            channelTextColor = drawColor;
        } else if (Preferences.peekInstance().getInt2("picon_background_timeline", 0) == 1) {
            if (darkTheme) {
                channelTextColor = invertedTextColor;
            } else {
                channelTextColor = drawColor;
            }
        } else {
            if (darkTheme) {
                channelTextColor = drawColor;
            } else {
                channelTextColor = invertedTextColor;
            }
        }

        eventPaint.setColor(channelTextColor);

        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        scroller = new OverScroller(context);

        // A stored prime time in milliseconds is reduced to minutes of the day in EpgManager's
        // time zone. A value of 0 keeps the current primeMinutes.
        long ptime = Preferences.getInstance(context).getPrefs().getLong(Preferences.getInstance(context).toProfileKey("prime_time"), 0);

        if (ptime > 0) {
            Calendar
                    cal = new GregorianCalendar(EpgManager.getTimeZone());

            cal.setTimeInMillis(ptime);

            primeMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        }

        // Example: screen 1080 and column 216 give (1080 - 216) / 12 = 72 visible minutes.
        visibleMinutes = (screenWidth - channelColumnWidth) / pixelsPerMinute;

        // The final step of every initialisation is a data load for the new date and bouquet.
        refreshData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenMetrics();
    }

    /**
     * Reads screen size and derives the reload tolerance. The loader fetches 18 hours on each side
     * of the left edge, and the tolerance keeps one visible width plus an hour inside that.
     * Example: (1080 - 216) / 720 is 1 in integer division, addHours is 2, and each range is 16
     * hours.
     */
    public final void updateScreenMetrics() {
        screenWidth = EpgManager.getInstance(context).getScreenWidth();
        screenHeight = EpgManager.getInstance(context).getContentHeight();

        float widthHours = (screenWidth - channelColumnWidth) / (pixelsPerMinute * 60);

        int addHours = Float.valueOf(widthHours).intValue() + 1;

        rangeBefore = rangeAfter = (18 - addHours) * 60 * 60 * 1000;

        // Header labels are drawn 10 dp to the left of their ticks.
        dateShift = EpgManager.dpToPx(10);
    }

    /**
     * Description text size for the current fontStyle. Styles come in pairs (0/1, 2/3 and so on)
     * that share a size, -2 and -1 are the smallest, and unknown styles fall back to descTextSize.
     */
    private float getDescTextSize() {
        float size = 0;

        switch (fontStyle) {
            case 0:
            case 1:
                size = textScale * 9;
                break;
            case 2:
            case 3:
                size = textScale * 12;
                break;
            case 4:
            case 5:
                size = textScale * 12;
                break;
            case 6:
            case 7:
                size = textScale * 14;
                break;
            case 8:
            case 9:
                size = textScale * 16;
                break;
            case -2:
            case -1:
                size = textScale * 7;
                break;
            default:
                size = descTextSize;
                break;
        }

        return size;
    }

    /**
     * Title text size for fontStyle, grouped in the same pairs as getDescTextSize, with
     * titleTextSize for unknown styles.
     */
    private float getTitleTextSize() {
        float size;

        switch (fontStyle) {
            case 0:
            case 1:
                size = textScale * 14;
                break;
            case 2:
            case 3:
                size = textScale * 16;
                break;
            case 4:
            case 5:
                size = textScale * 18;
                break;
            case 6:
            case 7:
                size = textScale * 20;
                break;
            case 8:
            case 9:
                size = textScale * 22;
                break;
            case -2:
            case -1:
                size = textScale * 11;
                break;
            default:
                size = titleTextSize;
                break;
        }

        return size;
    }

    /**
     * Odd styles and -1 use the bold face for titles; all others use the semibold face.
     */
    private Typeface getTitleTypeFace() {
        Typeface face = semiboldTypeface;

        switch (fontStyle) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case -1:
                face = boldTypeface;
                break;
            default:
                face = semiboldTypeface;
                break;
        }

        return face;
    }

    private Typeface getTypeFaceDefault() {
        return semiboldTypeface;
    }

    /**
     * Tracks drags itself and also feeds every event to the gesture detector for flings and taps.
     * When touchDisabled is set both are skipped, but the event is still reported as consumed.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchDisabled) {
            int action = event.getAction();
            float tapX = event.getX();
            float tapY = event.getY();

            switch (action) {
                case MotionEvent.ACTION_UP:
                    // Movement under 10 px on both axes counts as a tap and keeps the action mode
                    // open; a longer drag closes it.
                    deltaX = startScrollX - scrollX;
                    deltaY = startScrollY - shiftY;

                    if (Math.abs(deltaX) < 10f && Math.abs(deltaY) < 10f) {

                    } else {
                        finishActionMode();
                    }

                    downX = -1;
                    downY = -1;

                    // The finished drag's axis is kept in lastTouchAxis for the gesture helpers,
                    // and touchAxis is cleared for the next drag.
                    lastTouchAxis = touchAxis;
                    touchAxis = -1;
                    break;
                case MotionEvent.ACTION_DOWN:
                    downX = tapX;
                    downY = tapY;

                    startScrollX = scrollX;
                    startScrollY = shiftY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // decide once per gesture whether it scrolls horizontally (0) or vertically (1)
                    if (touchAxis == -1) {
                        if (Math.abs(tapX - downX) > 10 || Math.abs(tapY - downY) > 10) {
                            if (Math.abs(tapX - downX) > Math.abs(tapY - downY)) {
                                touchAxis = 0;
                            } else {
                                touchAxis = 1;
                            }
                        }
                    }

                    // downX of -1 means no anchor yet (for example a move without a preceding
                    // down), so the first move only sets the anchor.
                    if (downX == -1) {
                        downX = tapX;
                        downY = tapY;
                    } else {
                        // After the 10 px threshold, each move applies only the locked axis's
                        // delta and re-anchors. Example: a horizontal drag from x 300 to 250
                        // lowers scrollX by 50, which moves the left edge 4 minutes later (50 / 12
                        // = 4 in onDraw).
                        if (Math.abs(tapX - downX) > 10 || Math.abs(tapY - downY) > 10) {
                            if (touchAxis == 0) {
                                scrollX += (tapX - downX);
                                downX = tapX;
                            } else {
                                shiftY += (tapY - downY);
                                downY = tapY;
                            }

                            // Clamps shiftY to the range from -getLimitY() to 0. When all rows fit
                            // on screen, the lower clamp snaps back to 0.
                            if (shiftY > 0) {
                                shiftY = 0;
                            }

                            if (shiftY < -1 * getLimitY()) {
                                shiftY = -1 * getLimitY();

                                if (channels.size() * channelHeight < screenHeight - headerHeight) {
                                    shiftY = 0;
                                }
                            }

                            // Any real scroll clears the selection and closes the contextual bar.
                            selectedEvent = null;
                            finishActionMode();

                            invalidate();
                        }
                    }
                    break;
            }

            gestureDetector.onTouchEvent(event);
        }

        touchConsumed = true;

        return true;
    }

    /**
     * Starts a loader for the current date and bouquet unless one is already running, and records
     * the left-edge time so onDraw can measure drift from it. It invalidates in both cases.
     */
    public void refreshData() {
        if (!refreshing) {
            refreshing = true;

            lastLoadTime = currentDate.getTimeInMillis();
            EpgManager.log("refreshData() " + currentDate.getTime(), false, false, false);

            loaderTask = new TimelineLoader(this, getContext(), selectedBouquet, currentDate, getShiftY(), getScreenHeight(), null);
            loaderTask.execute();
        }

        invalidate();
    }

    /**
     * Cancels the running loader and allows it to be interrupted. Exceptions are ignored.
     */
    public void cancelLoading() {
        try {
            if (loaderTask != null && !loaderTask.isCancelled()) {
                String message = "Cancelled AsyncTask: " + this.getClass().toString();
                loaderTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Largest downward scroll: total rows height minus the visible area below the header, plus
     * three rows of slack. Example: 50 rows * 117 = 5850, minus (1800 - 40) = 1760, plus 351 gives
     * 4441.
     */
    private int getLimitY() {
        int limit1 = channels.size() * channelHeight;
        int limit2 = (screenHeight - headerHeight);

        int channelOffset = 3;

        int limit = limit1 - limit2 + channelOffset * channelHeight;

        return limit;
    }

    /**
     * Called from the loader's onPostExecute on the UI thread. It stores the loaded row window,
     * clears the loading state so onDraw can start the next load, and redraws.
     */
    public void onDataLoaded(Cursor cursor, ServiceGroup bouquet, int firstChannelIndex, int lastChannelIndex) {
        minIndex = firstChannelIndex;
        maxIndex = lastChannelIndex;

        loaderTask = null;
        refreshing = false;

        invalidate();
    }

    /**
     * Each frame first decides whether a new load is needed, then draws in layers: event blocks,
     * the channel column over them, the past shading, and the header on top.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        int shiftX = Math.round(scrollX);
        // The left-edge time is derived from viewDate and scrollX in whole minutes; this writes
        // into the shared currentDate object.
        currentDate.setTimeInMillis(viewDate.getTimeInMillis() + shiftX * -1 / pixelsPerMinute * 60 * 1000);

        // Positive when now lies to the right of the left edge; drawPastArea uses it to shade
        // elapsed time.
        long timeDiff = nowDate.getTimeInMillis() - currentDate.getTimeInMillis();

        if (!refreshing) {
            boolean refreshh = false;

            // A pending forceRefresh reloads regardless of position, and the flag is consumed.
            if (needsRedraw) {
                refreshh = true;
                needsRedraw = false;
            } else {
                boolean rangeOK = false;
                boolean chOK = false;

                // Horizontal check: the left-edge time must be within rangeBefore before and
                // rangeAfter after the time of the last load.
                if (lastLoadTime - rangeBefore <= currentDate.getTimeInMillis() && lastLoadTime + rangeAfter >= currentDate.getTimeInMillis()) {
                    rangeOK = true;
                }

                // Vertical check on 1-based rows. Example: shiftY -2340 with rows of 117 gives
                // first row 20; 1800 / 117 = 15 more rows gives an end of 35; a loaded window of 5
                // to 50 contains both, so no reload is needed.
                int shiftY = Float.valueOf(Math.abs(DreamTimelineView.shiftY / channelHeight)).intValue();

                if (shiftY < 1) {
                    shiftY = 1;
                }

                int end = Float.valueOf(Math.abs(screenHeight / channelHeight)).intValue() + shiftY;

                boolean shiftRangeOK = shiftY >= minIndex && shiftY <= maxIndex;

                if (shiftRangeOK && end <= maxIndex && end >= minIndex) {
                    chOK = true;
                }

                if (!rangeOK) {
                    EpgManager.log("Need to sync data (horizontal)", false, false, false);
                }

                if (!chOK) {
                    EpgManager.log("Need to sync data (vertical) " + shiftY + "/" + end + " Last: " + minIndex + "/" + maxIndex, false, false, false);
                }

                if (rangeOK && chOK) {
                    refreshh = false;
                } else {
                    refreshh = true;
                }
            }

            // Either check failing starts a loader for the current position and marks the view as
            // refreshing.
            if (refreshh) {
                refreshing = true;

                lastLoadTime = currentDate.getTimeInMillis();
                EpgManager.log("onDraw() " + currentDate.getTime(), false, false, false);

                TimelineLoader loaderTask = new TimelineLoader(this, getContext(), selectedBouquet, currentDate, getShiftY(), getScreenHeight(), null);
                loaderTask.execute();
            }
        }

        drawEvents(canvas, timeDiff);
        drawChannels(canvas);

        drawPastArea(canvas, timeDiff);

        drawHeader(canvas, headerHeight, currentDate, viewDate);
    }

    /**
     * Minutes since midnight from the Date's own hour and minute getters, which use the JVM
     * default time zone. Example: 20:15 gives 1215.
     */
    public final int minutesOfDay(Date date) {
        return date.getHours() * 60 + date.getMinutes();
    }

    /**
     * Fills the header band, draws the timer lanes when enabled and the bottom line, writes the
     * date at the left (notifying listeners when it changes), then draws half-hour labels and
     * ticks across the timeline area.
     */
    public void drawHeader(Canvas canvas, int timeHeight, Calendar currentDate, Calendar viewDate) {
        Calendar timeCal = GregorianCalendar.getInstance(EpgManager.getTimeZone());
        timeCal.setTime(currentDate.getTime());

        int minute = timeCal.get(Calendar.MINUTE);
        int roundMinutes = 0;

        // round the first label up to the next full or half hour
        if (minute > 30) {
            // Example: minute 40 gives roundMinutes 20, and the first label is the next full hour;
            // minute 10 gives 20 and the label is half past. At minute 0 the offset stays 0.
            roundMinutes = 60 - minute;
            timeCal.set(Calendar.MINUTE, 0);
            timeCal.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            if (minute > 0) {
                roundMinutes = 30 - minute;
                timeCal.set(Calendar.MINUTE, 30);
            }
        }

        if (roundMinutes > 0) {
            // The minute offset becomes pixels: 20 minutes * 12 = 240 px.
            roundMinutes = roundMinutes * pixelsPerMinute;
        } else {
            roundMinutes = 0;
        }

        paint.setColor(toolbarColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(dateRect, paint);

        paint.setColor(actionbarTextColor);

        if (timerEnabled) {
            drawTimers(canvas, timeHeight, currentDate);
        }

        paint.setTypeface(boldTypeface);
        paint.setColor(linesColor);
        paint.setAlpha(255);

        canvas.drawLine(0, timeHeight - 1, screenWidth, timeHeight - 1, paint);

        paint.setColor(actionbarTextColor);
        paint.setTextSize(13 * textScale);

        String dateString = "";

        // The date format depends on whether picons are available. Both formatters are cached in
        // static EpgDatabase fields and created on first use.
        if (hasPicons) {
            if (EpgDatabase.cachedFormatS == null) {
                EpgDatabase.cachedFormatS = FastDateFormat.getInstance(EpgDatabase.timePattern(2), EpgManager.getTimeZone(), EpgDatabase.currentLocale());
            }

            dateString = EpgDatabase.cachedFormatS.format(currentDate.getTime());
        } else {
            if (EpgDatabase.cachedFormatU == null) {
                EpgDatabase.cachedFormatU = FastDateFormat.getInstance(EpgDatabase.timePattern(11), EpgManager.getTimeZone(), EpgDatabase.currentLocale());
            }

            dateString = EpgDatabase.cachedFormatU.format(currentDate.getTime());
        }

        canvas.drawText(dateString, 15, titleOffsetY, paint);

        // Listeners hear about the date text only when it differs from the last drawn value, not
        // on every frame.
        if (!dateString.equals(currentDateText)) {
            EpgManager.getInstance(context).notifyListeners("TIMELINE_CURRENTDATE_CHANGED", (Object) dateString);
            currentDateText = dateString;
        }

        // Number of half-hour labels: (1080 - 216) / 360 + 1 = 3 in integer division.
        int steps = (screenWidth - channelColumnWidth) / hourWidth + 1;

        // Labels start one minute left of the rounded time. The first label is skipped when it
        // would sit within 20 px of the column edge.
        int startx = roundMinutes - pixelsPerMinute;

        for (int i = 0; i < steps; i++) {
            if ((i > 0 || startx > 20)) {
                String time = EpgDatabase.zonedTimeFormatOf().format(timeCal.getTime());

                canvas.drawText(time, startx + hourWidth * i + channelColumnWidth - dateShift, titleOffsetY, paint);
            }

            // The calendar moves 30 minutes per step, matching the 360 px hourWidth spacing of the
            // labels.
            timeCal.add(Calendar.MINUTE, 30);
        }

        paint.setColor(linesColor);

        for (int i = 0; i < steps; i++) {
            if ((i > 0 || startx > 20)) {
                canvas.drawLine(startx + hourWidth * i + channelColumnWidth, titleOffsetY + 5, startx + hourWidth * i + channelColumnWidth, timeHeight, paint);
            }
        }
    }

    /**
     * Draws the lane separator and the column edge inside the header, then each lane's timers as
     * thick half-transparent lines. The lane y starts 4 px below the lane top and grows by 7 px
     * for each lane.
     */
    public void drawTimers(Canvas canvas, int timeHeight, Calendar currentDate) {
        paint.setColor(linesColor);

        canvas.drawLine(0, timeHeight - timerLaneOffset, screenWidth, timeHeight - timerLaneOffset, paint);

        paint.setTextSize(smallTextSize);
        paint.setTypeface(semiboldTypeface);

        canvas.drawLine(channelColumnWidth, timeHeight - timerLaneOffset, channelColumnWidth, timeHeight - 1, paint);

        paint.setColor(actionbarTextColor);

        int visibleMinutes = (screenWidth - channelColumnWidth) / pixelsPerMinute;

        Calendar visibleCalendar = GregorianCalendar.getInstance(EpgManager.getTimeZone());
        visibleCalendar.setTime(currentDate.getTime());
        visibleCalendar.add(Calendar.MINUTE, visibleMinutes);

        paint.setColor(recordColor);
        paint.setStrokeWidth(4);
        paint.setAlpha(125);

        int t = 4;

        for (EpgEventHolder eventHolder : timerChannels) {
            for (EpgEvent event : eventHolder.events) {
                if (event.startTime == null) {
                    continue;
                }

                // Timer x from its start relative to the left edge. Example: a start 90 minutes
                // after the left edge gives 1080 px, plus the column width.
                int startx = Math.round((event.startTime.getTime() - currentDate.getTimeInMillis()) / 1000 / 60) * pixelsPerMinute;
                int positionX = channelColumnWidth + startx;

                // The scan of a lane stops at the first timer that starts beyond the right screen
                // edge.
                if (positionX > screenWidth) {
                    break;
                }

                int drawStartX = channelColumnWidth;

                if (positionX >= channelColumnWidth) {
                    drawStartX = positionX;
                }

                int endpos = positionX + event.durationSeconds / 60 * pixelsPerMinute;

                // skip timers that lie completely outside the visible area
                if ((positionX <= channelColumnWidth && (endpos <= channelColumnWidth || endpos >= screenWidth) || positionX >= screenWidth)
                        && (positionX >= channelColumnWidth || endpos <= screenWidth)) {
                    continue;
                }

                // Timers whose channelNo is "1" are drawn in favColor; all others use recordColor.
                if ("1".equals(event.channelNo)) {
                    paint.setColor(favColor);
                } else {
                    paint.setColor(recordColor);
                }

                canvas.drawLine(drawStartX, timeHeight + t - timerLaneOffset, endpos, timeHeight + t - timerLaneOffset, paint);
            }

            t += 7;
        }

        // Alpha and stroke width are restored because the shared paint is reused by the rest of
        // the header drawing.
        paint.setAlpha(255);

        paint.setStrokeWidth(1);
    }

    /**
     * Draws the rows from the top down and stops at the first row below the screen. Inside a row
     * each event spans from its own start to the next event's start, so gaps between events are
     * filled; only the last event uses its duration.
     */
    public void drawEvents(Canvas canvas, long timeDiff) {
        paint.setColor(linesColor);

        int t = 0;

        for (EpgEventHolder eventHolder : channels) {
            float lineStartY = headerHeight + shiftY + t * channelHeight;

            // Rows start lower on screen as t grows, so once one starts below the screen none of
            // the rest can be visible.
            if (lineStartY > screenHeight) {
                break;
            }

            if (lineStartY > headerHeight && lineStartY < screenHeight) {
                canvas.drawLine(0, lineStartY, screenWidth, lineStartY, paint);
            }

            // Rows partly hidden under the header are still drawn; the header is painted over them
            // at the end of onDraw.
            if (lineStartY >= -channelHeight && lineStartY < screenHeight) {
                int lineY = (int) (headerHeight + shiftY + t * channelHeight);

                boolean drawEventText = false;

                int temp = 0;

                for (EpgEvent event : eventHolder.events) {
                    // Example: an event starting 30 minutes after the left edge, with timeOffset
                    // 0, gives 360 px, placed at the column width plus 360.
                    int startx = Math.round((event.startTime.getTime() + timeOffset - currentDate.getTimeInMillis()) / 1000 / 60) * pixelsPerMinute;
                    int positionX = channelColumnWidth + startx;

                    // The first event starting beyond the right edge ends this row.
                    if (positionX > screenWidth) {
                        break;
                    }

                    if (positionX < channelColumnWidth) {
                        positionX -= 5; // keeps the start line hidden behind the channel column
                    }

                    // durationSeconds / 60 is the duration in minutes.
                    int endX = positionX + event.durationSeconds / 60 * pixelsPerMinute;

                    // Every event except the last ends where the next one starts.
                    if (temp < eventHolder.events.size() - 1) {
                        endX = channelColumnWidth + Math.round((eventHolder.events.get(temp + 1).startTime.getTime() + timeOffset - currentDate.getTimeInMillis()) / 1000 / 60) * pixelsPerMinute;
                    }

                    if (positionX > channelColumnWidth && positionX < screenWidth) {
                        canvas.drawLine(positionX, lineY, positionX, lineY + channelHeight, paint);
                    }

                    if (temp == eventHolder.events.size() - 1) {
                        if (endX > channelColumnWidth && endX < screenWidth) {
                            canvas.drawLine(endX, lineY, endX, lineY + channelHeight, paint);
                        }
                    }

                    boolean recording = event.recording;
                    boolean movie = showMovies && event.locked;

                    boolean invertTextColor = darkTheme;
                    boolean selectedAny = false;
                    boolean primeAny = false;
                    boolean offline = false;
                    boolean justPlayTimer = false;

                    // The selected event gets a fill inset by 2 px and inverted text, and is never
                    // drawn as a recording.
                    if (selectedEvent != null && selectedEvent.isSameEvent(event)) {
                        Rect eventRect = new Rect(positionX + 2, lineY + 2, endX - 2, lineY + channelHeight - 2);

                        paint.setColor(selectedColor);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(eventRect, paint);

                        paint.setColor(drawColor);
                        paint.setStrokeWidth(1);

                        paint.setColor(drawColor);

                        selectedAny = true;

                        invertTextColor = true;
                    } else {
                        // Recording events are filled with recordColor, or favColor when the
                        // timer's startOffset is 1, and outlined in the background colour. A
                        // disabled timer marks the event for the offline icon.
                        if (recording) {
                            TimerItem timer = EpgManager.getInstance(getContext()).findTimerForEvent(event);

                            if (timer != null && timer.isDisabled()) {
                                offline = true;
                            }

                            paint.setColor(recordColor);

                            if (timer != null && timer.startOffset == 1) {
                                justPlayTimer = true;
                                paint.setColor(favColor);
                            }

                            Rect eventRect = new Rect(positionX, lineY, endX, lineY + channelHeight);

                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(eventRect, paint);

                            paint.setColor(drawColor);
                            paint.setStrokeWidth(1);

                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(backgroundColor);

                            canvas.drawRect(eventRect, paint);

                            paint.setStyle(Paint.Style.FILL);

                            invertTextColor = true;
                        }
                    }

                    boolean isPrimeTime = false;

                    // Prime-time highlight for blocks that are neither selected nor recording: the
                    // event starts at or before primeMinutes and either ends after it or ends at
                    // an earlier hour than it started. Example: 19:00 to 01:00 starts at 1140 ≤
                    // 1215 and ends at hour 1 < 19, so it is prime.
                    if (!selectedAny && !recording) {
                        if (event.startTime != null && event.endTime != null && (minutesOfDay(event.startTime) <= primeMinutes && (minutesOfDay(event.endTime) > primeMinutes || event.endTime.getHours() < event.startTime.getHours()))) {
                            isPrimeTime = true;
                        }

                        if (isPrimeTime) {
                            paint.setColor(primeColor);

                            primeAny = true;

                            Rect eventRect = new Rect(positionX, lineY, endX, lineY + channelHeight);

                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRect(eventRect, paint);

                            paint.setColor(drawColor);
                        }
                    }

                    // Running-now fill for events that contain nowDate, drawn over any prime fill.
                    // Selected and recording events keep their own fill.
                    boolean isRunningNow = false;
                    if (event.startTime != null && event.startTime.getTime() + timeOffset < nowDate.getTimeInMillis()) {
                        if (event.endTime != null && event.endTime.getTime() + timeOffset > nowDate.getTimeInMillis()) {

                            if (!selectedAny && !recording) {
                                Rect eventRect = new Rect(positionX, lineY, endX, lineY + channelHeight);

                                paint.setColor(currentTimeColor);

                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawRect(eventRect, paint);


                                paint.setStrokeWidth(1);
                                paint.setStyle(Paint.Style.STROKE);

                                paint.setColor(backgroundColor);
                                canvas.drawRect(eventRect, paint);

                                paint.setColor(drawColor);
                                paint.setStyle(Paint.Style.FILL);

                                isRunningNow = true;
                            }
                        }
                    }

                    // The timer icon sits at the block's bottom right when the block is wider than
                    // one icon; otherwise the flag is cleared so no space is reserved for it.
                    boolean drawIconLocal = recording;

                    if (drawIconLocal) {
                        if (Math.abs(positionX - endX) > iconSize) {
                            if (justPlayTimer) {
                                canvas.drawBitmap(justPlayIcon, endX - iconSize - 2, lineY + channelHeight - iconSize - 1, paint);
                            } else {
                                if (offline) {
                                    canvas.drawBitmap(offlineIcon, endX - iconSize - 2, lineY + channelHeight - iconSize - 1, paint);
                                } else {
                                    canvas.drawBitmap(timerIcon, endX - iconSize - 2, lineY + channelHeight - iconSize - 1, paint);
                                }
                            }
                        } else {
                            drawIconLocal = false;
                        }
                    }

                    // With a timer icon present, the movie icon moves one icon width further left.
                    int movieIconSize = iconSize;

                    if (movie) {
                        if (drawIconLocal) {
                            movieIconSize = movieIconSize * 2;
                        }

                        if (Math.abs(positionX - endX) > movieIconSize) {
                            if (invertTextColor) {
                                canvas.drawBitmap(movieSelectedIcon, endX - movieIconSize - 2, lineY + channelHeight - iconSize - 1, paint);

                            } else {
                                canvas.drawBitmap(movieIcon, endX - movieIconSize - 2, lineY + channelHeight - iconSize - 1, paint);
                            }
                        } else {
                            movie = false;
                        }
                    }

                    // Text is laid out only for blocks that reach into the visible timeline area.
                    if (positionX < screenWidth && endX > channelColumnWidth) {
                        String title2 = event.getDisplayName();

                        // A null title or the placeholder "*****" is replaced by the no-data text.
                        if (title2 == null || title2.equals("*****")) {
                            title2 = noDataText;
                        }

                        // Usable width is the block minus 20 px, minus one icon width for each
                        // icon that fits. When an icon leaves too little room, clipForIcon
                        // shortens the text height instead.
                        int width = Math.abs(endX - positionX) - 20;

                        boolean clipForIcon = false;

                        if (drawIconLocal) {
                            if (width - movieIconSize - 20 < 0) {
                                clipForIcon = true;
                            } else {
                                width -= iconSize;
                            }
                        }

                        if (movie) {
                            if (width - movieIconSize - 20 < 0) {
                                clipForIcon = true;
                            } else {
                                width -= iconSize;
                            }
                        }

                        int textWidth;
                        int xpos = channelColumnWidth;

                        // events starting left of the visible area get their title pulled into view
                        if (positionX < channelColumnWidth) {
                            textWidth = width - (channelColumnWidth - positionX);

                            // Estimated title width is 1.7 * pixelsPerMinute per character.
                            // Example: 10 characters give 204 px; with only 100 px visible, the
                            // text starts 104 px left of the column so its end stays readable, and
                            // the column drawn later covers the start. If that estimate is wider
                            // than the block, the text starts at the block.
                            double estimatedWidth = title2.length() * 1.7 * pixelsPerMinute;

                            if (textWidth < estimatedWidth) {
                                xpos = (int) (channelColumnWidth - (estimatedWidth - textWidth));
                                textWidth = (int) estimatedWidth;

                                if (textWidth > width) {
                                    textWidth = width;
                                    xpos = positionX;
                                }
                            }
                        } else {
                            textWidth = width;
                            xpos = positionX;
                        }

                        // Prime and running fills switch to the inverted title and description
                        // paints only in the dark theme.
                        boolean invertColor = darkTheme && (primeAny || isRunningNow);

                        // No text is drawn for events shorter than 10 minutes by durationSeconds /
                        // 60.
                        if (textWidth > 0 && event.durationSeconds / 60 >= 10) {
                            TextPaint currentTitlePaint = titlePaintLarge;

                            if (invertColor) {
                                currentTitlePaint = selectedTitlePaint;
                            }

                            StaticLayout sl = new StaticLayout(title2, currentTitlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

                            // When the row can hold more than two title lines, the title is laid
                            // out again with 0.8 line spacing.
                            int lineHeight = sl.getHeight() / sl.getLineCount();

                            if (channelHeight > lineHeight * 2) {
                                sl = new StaticLayout(title2, currentTitlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1f, false);
                            }

                            canvas.save();

                            xpos += 15;
                            float textX = xpos;

                            canvas.translate(textX, lineY + 5);

                            // The clip height is cut to whole lines. Example: row 117 and line
                            // height 40 give a clip of 80, so no half line shows.
                            int clipHeight = channelHeight;

                            if (sl.getHeight() > clipHeight) {
                                int rowHeight = sl.getHeight() / sl.getLineCount();
                                clipHeight = clipHeight / rowHeight * rowHeight;
                            }

                            if (clipForIcon) {
                                clipHeight -= iconSize;
                            }

                            canvas.clipRect(new Rect(0, 0, textWidth, clipHeight));

                            sl.draw(canvas);

                            canvas.restore();

                            // Without descriptions, unselected events show their start and end
                            // times below the title. With descriptions on, or for the selected
                            // event, the else branch shows description text instead. Either only
                            // appears when more than 10 px remain below the title.
                            if (!showDescription && (selectedEvent == null || !selectedEvent.isSameEvent(event))) {
                                int h = channelHeight - sl.getHeight() - 5 - 5;

                                if (h > 10) {
                                    TextPaint pdesc = invertColor ? invertedDescPaint : descPaint;

                                    paint.setColor(linesColor);

                                    String timeString = event.startTime != null && event.endTime != null
                                            ? EpgDatabase.localTimeFormat().format(event.startTime) + " - " + EpgDatabase.localTimeFormat().format(event.endTime) : "";

                                    StaticLayout slDesc = new StaticLayout(timeString, pdesc, textWidth, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1f, false);

                                    canvas.save();
                                    canvas.translate(textX, sl.getHeight() + lineY + 5);

                                    // Without any laid-out lines the clip falls back to the
                                    // remaining height minus 12.
                                    int lineHeight2 = h - 12;

                                    if (slDesc.getLineCount() > 0) {
                                        int rowHeight = slDesc.getHeight() / slDesc.getLineCount();
                                        lineHeight2 = rowHeight * (h / rowHeight);
                                    }

                                    canvas.clipRect(new Rect(0, 0, textWidth, lineHeight2));
                                    slDesc.draw(canvas);

                                    canvas.restore();

                                    paint.setColor(drawColor);
                                }
                            } else {
                                int h = channelHeight - sl.getHeight() - 5 - 5;

                                if (h > 10) {
                                    TextPaint pdesc = invertColor ? invertedDescPaint : descPaint;

                                    paint.setColor(linesColor);

                                    StaticLayout slDesc = new StaticLayout(event.getDescription(500), pdesc, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);

                                    canvas.save();
                                    canvas.translate(textX, sl.getHeight() + lineY + 5);

                                    if (slDesc.getLineCount() > 0) {
                                        int rowHeight = slDesc.getHeight() / slDesc.getLineCount();
                                        h = h / rowHeight * rowHeight;
                                    }

                                    canvas.clipRect(new Rect(0, 0, textWidth, h));
                                    slDesc.draw(canvas);

                                    canvas.restore();

                                    paint.setColor(drawColor);
                                }
                            }

                            drawEventText = true;
                        }

                        paint.setColor(linesColor);
                    }

                    temp++;
                }

                // A row with no events, or none whose text was drawn, shows the loading text while
                // a load runs and the no-data text otherwise, 45 px below the row top.
                if (eventHolder.events.size() == 0 || !drawEventText) {
                    if (refreshing) {
                        paint.setColor(linesColor);
                        paint.setTypeface(semiboldTypeface);
                        paint.setTextSize(titleTextSize);
                        canvas.drawText(loadingText, channelColumnWidth + 10, lineY + 45, paint);
                        paint.setTypeface(boldTypeface);
                        paint.setTextSize(smallTextSize);
                    } else {
                        paint.setColor(linesColor);
                        paint.setTypeface(semiboldTypeface);
                        paint.setTextSize(titleTextSize);
                        canvas.drawText(noDataText, channelColumnWidth + 10, lineY + 45, paint);
                        paint.setTypeface(boldTypeface);
                        paint.setTextSize(smallTextSize);
                    }
                }
            }

            t++;
        }
    }

    /**
     * When now lies to the right of the left edge, draws a divider at now if it is visible and
     * then shades everything from the column edge to just before now, header band included.
     * Example: 30 minutes elapsed gives 360 px from the column edge.
     */
    public void drawPastArea(Canvas canvas, long timeDiff) {

        if (timeDiff > 0) {
            int minutes = Math.round(timeDiff / 1000 / 60);
            int startX = (minutes) * pixelsPerMinute;

            startX = startX + channelColumnWidth;

            if (startX > channelColumnWidth && startX < screenWidth) {
                paint.setColor(dividerColor);
                paint.setAlpha(120);
                paint.setStrokeWidth(3);

                canvas.drawLine(startX, headerHeight, startX, screenHeight, paint);

                paint.setColor(drawColor);
                paint.setAlpha(200);
                paint.setStrokeWidth(1);
            }

            paint.setColor(pastColor);

            paint.setStyle(Paint.Style.FILL);

            startX = startX - 1;

            canvas.drawRect(new Rect(channelColumnWidth, 0, startX, screenHeight), paint);
        }
    }

    /**
     * Paints the column background, row separators, and a picon or wrapped channel name for each
     * visible row, then a closing line under the last row and the column's right edge.
     */
    public void drawChannels(Canvas canvas) {
        paint.setColor(piconBackgroundColor);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(channelRect, paint);

        paint.setColor(linesColor);

        int t = 0;

        float lineY = 0;

        for (EpgEventHolder eventHolder : channels) {
            lineY = headerHeight + shiftY + t * channelHeight;

            if (lineY > screenHeight) {
                break;
            }

            if (lineY > headerHeight) {
                canvas.drawLine(0, lineY, screenWidth, lineY, paint);
            }

            if (lineY >= -channelHeight && lineY < screenHeight) {
                String title = eventHolder.title;

                int lineYY = (int) (headerHeight + shiftY + t * channelHeight);

                float pyStart = lineYY + padding;
                Bitmap bitmap = null;


                if (usePicons) {
                    // Picons are looked up by the row's service reference on every frame when
                    // picons are enabled.
                    bitmap = EpgManager.getInstance(eventHolder.context).loadPicon(eventHolder.bouquetName);
                }

                if (bitmap != null) {
                    int newHeight = bitmap.getHeight();
                    int maxHeight = channelHeight;

                    // Picons taller than the row are scaled to the row height minus padding, and
                    // picons wider than the column are scaled to the column width minus 55,
                    // keeping aspect. Example: 400 x 200 in a 117 px row becomes 214 x 107, which
                    // then fits a 216 px column.
                    if (newHeight > maxHeight) {
                        newHeight = maxHeight - padding;

                        float ratio = (float) bitmap.getHeight() / (float) newHeight;
                        float width2 = (float) bitmap.getWidth() / ratio;

                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) width2, newHeight, true);

                        newHeight = bitmap.getHeight();
                    }

                    int newWidth = bitmap.getWidth();
                    int maxWidth = channelColumnWidth;

                    if (newWidth > maxWidth) {
                        newWidth = maxWidth - 20 - 35;

                        float ratio = (float) bitmap.getWidth() / (float) newWidth;
                        float height2 = (float) bitmap.getHeight() / ratio;

                        newHeight = (int) height2;

                        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    }

                    float pxStart = 20;

                    // Picons shorter than the row are centred vertically.
                    if (newHeight < channelHeight) {
                        pyStart = lineYY + (channelHeight - newHeight) / 2;
                    }

                    canvas.drawBitmap(bitmap, pxStart, pyStart, paint);
                } else {
                    // Without a picon, the name is wrapped to the column width minus 20 and
                    // clipped to whole lines within the row.
                    StaticLayout sl = new StaticLayout(title, eventPaint, (int) channelColumnWidth - 20, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1f, false);

                    canvas.save();
                    canvas.translate(15, lineYY + padding);
                    int lineHeight = channelHeight - padding / 2;

                    if (sl.getHeight() > lineHeight) {
                        lineHeight = (sl.getHeight() / sl.getLineCount() * (lineHeight / (sl.getHeight() / sl.getLineCount())));
                    }

                    Rect clip = new Rect(0, 0, channelColumnWidth, lineHeight);
                    canvas.clipRect(clip);
                    sl.draw(canvas);
                    canvas.clipRect(clip);
                    sl.draw(canvas);
                    canvas.restore();
                }
            }

            t++;
        }

        // Uses the y of the last row visited to close off the list with a line.
        if (channelHeight + lineY < screenHeight) {
            canvas.drawLine(0, channelHeight + lineY, screenWidth, lineY + channelHeight, paint);
        }

        paint.setColor(linesColor);
        canvas.drawLine(channelColumnWidth, headerHeight, channelColumnWidth, screenHeight, paint);
    }

    /**
     * These setters store the new setting and run initializeView again, so sizes and paints are
     * rebuilt.
     */
    public void setTimelineFont(Integer mode) {
        fontStyle = mode;

        initializeView(viewDate.getTime(), selectedBouquet);
    }

    public void setTimelineHeight(Integer mode) {
        timelineHeightMode = mode;

        initializeView(viewDate.getTime(), selectedBouquet);
    }

    public void setTimelineDesc(boolean desc) {
        showDescription = desc;

        initializeView(viewDate.getTime(), selectedBouquet);
    }

    /**
     * Moves the guide to a date: scroll is reset, and initializeView replaces viewDate and
     * currentDate with fresh calendars built from that date.
     */
    public void setCurrentDate(Calendar date) {
        viewDate = date;
        currentDate = date;
        scrollX = 0;

        initializeView(viewDate.getTime(), selectedBouquet);

        invalidate();
    }

    /**
     * Selects an event and scrolls so its start is at the left edge. Example: a start 90 minutes
     * after viewDate gives scrollX -1080. Null events and events without a start time are ignored.
     */
    public void setSelectedEventAndScroll(EpgEvent event) {
        if (event != null) {
            selectedEvent = event;

            Date date = event.startTime;

            if (date != null) {
                if (viewDate != null) {
                    scrollX = Math.round((date.getTime() - viewDate.getTimeInMillis()) / 1000 / 60) * -1 * pixelsPerMinute;

                    invalidate();
                }
            }
        }
    }

    /**
     * Switching bouquet resets vertical scroll and clears dataLoaded so the next load updates
     * picons for the new bouquet.
     */
    public void setBouquet(ServiceGroup bouquet) {
        selectedBouquet = bouquet;
        shiftY = 0;

        dataLoaded = false;

        initializeView(viewDate.getTime(), bouquet);
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public void setSelectedEvent(EpgEvent event) {
        selectedEvent = event;
    }

    public float getShiftY() {
        return shiftY;
    }

    /**
     * Returns null when no action mode is active.
     */
    public Menu getContextualMenuObject() {
        if (actionMode != null) {
            return actionMode.getMenu();
        }

        return null;
    }

    /**
     * Closes any open action mode, marks this view as the active one, starts the support action
     * mode only when the activity is a MainActivity, and then fills the menu items for the event.
     */
    public boolean startContextualMode(View view, EpgEvent event) {
        if (actionMode != null) {
            actionMode.finish();
        }

        EpgManager.log("Showing contextual actionbar for event: " + event.getDisplayName(), false, false, false);

        view.setActivated(true);
        activeView = view;

        if (actionMode == null && EpgManager.getInstance(context).activity instanceof MainActivity) {
            actionMode = ((MainActivity) EpgManager.getInstance(context).activity).startSupportActionMode(actionModeCallback);
        }

        EpgCursorAdapter.updateMenuItems(this, event, getContextualMenuObject(), getContext(), null);

        return true;
    }

    /**
     * The web search item is left to other handlers by returning false. Every other item goes to
     * the activity's options handling, after which the action mode is closed.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_searchweb) {
            return false;
        }

        boolean handled = EpgManager.getInstance(context).activity.onOptionsItemSelected(item);

        finishActionMode();

        return handled;
    }

    public ServiceGroup getSelectedBouquet() {
        return selectedBouquet;
    }

    public EpgEvent getSelectedEvent() {
        return selectedEvent;
    }

    public void onBouquetLoaded(ServiceGroup bouquets) {

    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public Calendar getNowDate() {
        return nowDate;
    }

    public int getVisibleMinutes() {
        return visibleMinutes;
    }

    /**
     * Takes a new "now" for the past shading and running highlight, and clears the cached weekday
     * names.
     */
    public void refreshNowDate() {
        nowDate = GregorianCalendar.getInstance(EpgManager.getTimeZone());
        EpgDatabase.weekdayNames = null;
        invalidate();
    }

    /**
     * Makes the next onDraw start a load even if the position has not changed.
     */
    public void forceRefresh() {
        needsRedraw = true;
        invalidate();
    }

    public boolean isDetailShown() {
        return MainActivity.detailShown;
    }

    /**
     * Closes the contextual bar. The selection is kept while a detail pane is shown, so the
     * highlighted block matches the details.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }

        if (!isDetailShown()) {
            selectedEvent = null;
        }
    }

    /**
     * Distributes the timers over the four timer lanes shown in the header.
     */
    public void buildTimerChannels() {
        List<EpgEventHolder> cEvents = new ArrayList<EpgEventHolder>();

        if (timerEnabled) {
            List<TimerItem> timersAll = EpgManager.getInstance(getContext()).getTimers();

            EpgEventHolder event1 = new EpgEventHolder(context, "Timer1", "Timer1");
            EpgEventHolder event2 = new EpgEventHolder(context, "Timer2", "Timer2");
            EpgEventHolder event3 = new EpgEventHolder(context, "Timer3", "Timer3");
            EpgEventHolder event4 = new EpgEventHolder(context, "Timer4", "Timer4");

            cEvents.add(event1);
            cEvents.add(event2);
            cEvents.add(event3);
            cEvents.add(event4);

            // Each timer starts at lane 1 and moves down while an event in that lane overlaps it,
            // meaning the timer's begin or end falls strictly inside the event. Only events whose
            // service reference differs from the timer's comment count. Lane 4 takes the timer
            // regardless.
            for (TimerItem timerItem : timersAll) {
                EpgEventHolder eventFit = event1;

                int lane = 1;

                while (true) {
                    boolean occupied = false;

                    for (EpgEvent event : eventFit.events) {
                        if (timerItem.beginDate != null && timerItem.endDate != null && event.startTime != null && event.endTime != null
                                && !timerItem.getComment().equals(event.getServiceRef())
                                && ((timerItem.endDate.after(event.startTime) && timerItem.endDate.before(event.endTime)) || (timerItem.beginDate.after(event.startTime) && timerItem.beginDate.before(event.endTime)))) {
                            occupied = true;
                            break;
                        }
                    }

                    // Timers for which isTypeOne() is true are not placed in any lane.
                    if (!occupied || lane >= 4) {
                        if (!timerItem.isTypeOne()) {
                            if (lane < 3) {
                                for (int i = lane + 1; i < 4; i++) {

                                    boolean conflict = false;

                                    for (EpgEvent event : cEvents.get(lane).events) {
                                        if (timerItem.beginDate == null || timerItem.endDate == null) {
                                            continue;
                                        }

                                        if (event.startTime == null || event.endTime == null) {
                                            continue;
                                        }

                                        if (!timerItem.getComment().equals(event.getServiceRef())) {
                                            continue;
                                        }

                                        if ((timerItem.endDate.after(event.startTime) && timerItem.endDate.before(event.endTime)) || (timerItem.beginDate.after(event.startTime) && timerItem.beginDate.before(event.endTime))) {
                                            conflict = true;
                                            break;
                                        }
                                    }

                                    if (conflict) {
                                        eventFit = cEvents.get(lane);
                                        break;
                                    }
                                }
                            }

                            eventFit.events.add(timerItem.toRecord());
                        }

                        break;
                    }

                    // lane is 1-based while the list is 0-based, so get(lane) is the next lane
                    // down. Example: lane 1 occupied gives event2 and lane 2.
                    eventFit = cEvents.get(lane);
                    lane++;
                }
            }

            // Lanes are replaced only when timers are enabled; otherwise the previous lanes stay.
            timerChannels.clear();
            timerChannels.addAll(cEvents);
        }
    }

    /**
     * Jumps to now, centred in the timeline area, using the same half-width offset as resetDate.
     */
    public void goToNow() {
        nowDate = GregorianCalendar.getInstance(EpgManager.getTimeZone());

        int minutes = (EpgManager.getInstance(context).getScreenWidth() - channelColumnWidth) / 2 / pixelsPerMinute;

        nowDate.add(Calendar.MINUTE, -minutes);

        setCurrentDate(nowDate);
    }

    /**
     * Rebuilds everything for the current date and bouquet and redraws.
     */
    public void reload() {
        initializeView(viewDate.getTime(), selectedBouquet);
        invalidate();
    }

    /**
     * Lists the bouquets, with the selected one disabled, or the dated labels, depending on
     * viewMode.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        if (viewMode == ViewMode.BOUQUET_SELECTION) {
            menu.setHeaderTitle(R.string.bqselection);

            List<ServiceGroup> bouquets = EpgManager.getInstance(getContext()).getBouquets();

            for (ServiceGroup bqx : bouquets) {
                MenuItem item = menu.add(bqx.name3);

                if (bqx.equals(selectedBouquet)) {
                    item.setEnabled(false);
                }
            }
        } else if (viewMode == ViewMode.DATE_SELECTION) {
            menu.setHeaderTitle(R.string.dateselection);

            for (DatedLabel item : EpgManager.getInstance(getContext()).getOverviewItems(false, true, 2, true, true)) {
                menu.add(item.label);
            }
        }
    }

    /**
     * Loads events for the current position on a background thread. doInBackground fills the
     * shared row lists, and onPostExecute passes the loaded row window back to the view.
     */
    private static class TimelineLoader extends AsyncTask<Void, Void, Void> {
        public Cursor cursor;
        public int firstChannelIndex;
        public int lastChannelIndex;
        public final Context context;
        public final DreamTimelineView timelineView;
        public final ServiceGroup bouquet;
        public final Calendar calendar;

        public TimelineLoader(DreamTimelineView timelineView, Context context, ServiceGroup bouquet, Calendar calendar, float shiftY, int screenHeight, TimelineGestureListener gestureListener) {
            this.context = context;
            this.timelineView = timelineView;
            this.bouquet = bouquet;
            // Copied because onDraw keeps changing the shared calendar while the query runs.
            this.calendar = (Calendar) calendar.clone();

            EpgManager.log("Timeline data update for " + EpgDatabase.dayMonthTimeFormat().format(calendar), false, false, false);
        }

        @Override
        public void onPreExecute() {
        }

        /**
         * Builds an event from the current cursor row and the parsed values and appends it to the
         * row. Rows without a start time are dropped, the parsed end column is applied after
         * updateEndTime, and recording is set when a timer matches the event.
         */
        public final void addEvent(int columnDuration, int columnMovie, EpgEventHolder eventHolder, String serviceRef, String serviceName, String timerName, String description, String extendedDescription, Date startTime, Date endTime, Integer rating) {
            if (startTime != null) {
                // The cursor duration is multiplied by 60 and stored in durationSeconds; drawing
                // divides it by 60 again. A duration of 90 stores 5400, which spans 1080 px at 12
                // px per minute.
                int duration = cursor.getInt(columnDuration) * 60;

                EpgEvent event = new EpgEvent();

                event.setName(timerName);
                event.startTime = startTime;
                event.startMillis = event.toMinuteMillis(event.startTime);

                event.setServiceRef(serviceRef);

                event.setEventUrl(serviceName);

                event.setShortName(description);
                event.setSubtitle(extendedDescription);

                try {
                    event.durationSeconds = duration;
                } catch (Exception e) {
                }

                event.updateEndTime();
                event.setEndTime(endTime);

                event.locked = cursor.getInt(columnMovie) == 1;

                event.recording = EpgManager.getInstance(context).findTimerForEvent(event) != null;
                event.rating = rating;

                eventHolder.events.add(event);
            }
        }

        @Override
        public Void doInBackground(Void... params) {

            // Picons for the bouquet are updated only on the first load after dataLoaded is
            // cleared.
            if (!DreamTimelineView.dataLoaded) {
                EpgManager.getInstance(context).updatePiconsForBouquet(bouquet);

                DreamTimelineView.dataLoaded = true;
            }

            // Row window: 15 rows above the first visible one (at least 1), then the visible rows
            // plus 30. Example: shiftY -2340 / 117 = 20 gives first 5; 1800 / 117 = 15 gives last
            // 5 + 15 + 30 = 50.
            firstChannelIndex = Float.valueOf(Math.abs(DreamTimelineView.shiftY / DreamTimelineView.getChannelHeight())).intValue() - 15;

            if (firstChannelIndex < 1) {
                firstChannelIndex = 1;
            }

            lastChannelIndex = Float.valueOf(Math.abs(DreamTimelineView.screenHeight / DreamTimelineView.getChannelHeight())).intValue() + firstChannelIndex + 30;

            List<String> serviceRefs = new ArrayList<String>();

            if (bouquet != null) {
                int t = 1;

                // t is 1-based and the break comes after the add, so services firstChannelIndex
                // through lastChannelIndex + 1 are queried.
                for (Service2 service : bouquet.services) {
                    if (t >= firstChannelIndex) {
                        serviceRefs.add(service.getServiceRef());
                    }

                    if (t > lastChannelIndex) {
                        break;
                    }

                    t++;
                }
            }

            EpgManager.log("Loading data from " + firstChannelIndex + " to " + lastChannelIndex, false, false, false);

            // Query window: 18 hours either side of the copied left-edge time, limited to the
            // chosen services.
            cursor = EpgManager.getInstance(context).database.getEpgTimelineCursor(DateUtils.addHours(calendar.getTime(), -18), DateUtils.addHours(calendar.getTime(), 18), bouquet, serviceRefs);

            // service reference -> row index, or list of row indexes if a service appears more than once
            HashMap<String, Object> serviceIndexMap = new HashMap<String, Object>();

            List<EpgEventHolder> allEvents = new ArrayList<EpgEventHolder>();

            EpgEventHolder eventHolder = null;

            // A holder is created for every service in the bouquet, not only the window, so row
            // positions match bouquet order.
            if (bouquet != null) {
                for (Service2 service : bouquet.services) {
                    eventHolder = new EpgEventHolder(context, service.getServiceRef(), service.serviceName);

                    allEvents.add(eventHolder);

                    // Example: a service at rows 3 and 7 is stored as Integer 3 first and becomes
                    // List [3, 7], so its events are added to both rows.
                    if (serviceIndexMap.containsKey(service.getServiceRef())) {
                        List<Integer> indexes = new ArrayList<Integer>();

                        Object indexObject = serviceIndexMap.get(service.getServiceRef());

                        if (indexObject instanceof Integer) {
                            indexes.add((Integer) serviceIndexMap.get(service.getServiceRef()));
                        } else if (indexObject instanceof List<?>) {
                            for (Integer index : (List<Integer>) serviceIndexMap.get(service.getServiceRef())) {
                                indexes.add(index);
                            }
                        }

                        indexes.add(allEvents.size() - 1);

                        serviceIndexMap.remove(service.getServiceRef());

                        serviceIndexMap.put(service.getServiceRef(), indexes);
                    } else {
                        serviceIndexMap.put(service.getServiceRef(), allEvents.size() - 1);
                    }
                }
            }

            int columnDuration;
            int columnMovie;
            int columnServiceRef;
            int columnServiceName;
            int columnTimerName;
            int columnDescription;
            int columnExtendedDescription;
            int columnStartTime;
            int columnEndTime;
            int columnRating;

            // A failure while moving to the first row or looking up columns stops the load without
            // touching channels; onPostExecute still runs and clears the loading state.
            try {
                cursor.moveToFirst();

                columnDuration = cursor.getColumnIndex("duration");
                columnMovie = cursor.getColumnIndex("movie");
                columnServiceRef = cursor.getColumnIndex("serviceref");
                columnServiceName = cursor.getColumnIndex("servicename");
                columnTimerName = cursor.getColumnIndex("title");
                columnDescription = cursor.getColumnIndex("description");
                columnExtendedDescription = cursor.getColumnIndex("description_extended");
                columnStartTime = cursor.getColumnIndex("start");
                columnEndTime = cursor.getColumnIndex("end");
                columnRating = cursor.getColumnIndex("genre");
            } catch (Exception e) {
                EpgManager.log(e.getMessage(), false, false, false);
                return null;
            }

            try {
                while (!cursor.isAfterLast()) {
                    String serviceRef = cursor.getString(columnServiceRef);
                    String serviceName = cursor.getString(columnServiceName);
                    String timerName = cursor.getString(columnTimerName);
                    String description = cursor.getString(columnDescription);
                    String extendedDescription = cursor.getString(columnExtendedDescription);
                    Integer rating = cursor.getInt(columnRating);

                    try {
                        Date startTime = timelineView.parseDate(cursor.getString(columnStartTime));
                        Date endTime = timelineView.parseDate(cursor.getString(columnEndTime));

                        // Rows whose service reference starts with "1:64:" or "1:832:" are
                        // skipped.
                        if (serviceRef != null && (serviceRef.startsWith("1:64:") || serviceRef.startsWith("1:832:"))) {
                            cursor.moveToNext();
                            continue;
                        }

                        // Rows for services outside the bouquet get a new holder appended after
                        // the bouquet's rows.
                        if (serviceIndexMap.containsKey(serviceRef)) {
                            Object indexObject = serviceIndexMap.get(serviceRef);

                            if (indexObject instanceof Integer) {
                                eventHolder = allEvents.get((Integer) serviceIndexMap.get(serviceRef));

                                addEvent(columnDuration, columnMovie, eventHolder, serviceRef, serviceName, timerName, description, extendedDescription, startTime, endTime, rating);
                            } else if (indexObject instanceof List<?>) {
                                for (Integer index : (List<Integer>) serviceIndexMap.get(serviceRef)) {
                                    eventHolder = allEvents.get(index);
                                    addEvent(columnDuration, columnMovie, eventHolder, serviceRef, serviceName, timerName, description, extendedDescription, startTime, endTime, rating);
                                }
                            }
                        } else {
                            eventHolder = new EpgEventHolder(context, serviceRef, serviceName);

                            allEvents.add(eventHolder);

                            serviceIndexMap.put(serviceRef, allEvents.size() - 1);

                            addEvent(columnDuration, columnMovie, eventHolder, serviceRef, serviceName, timerName, description, extendedDescription, startTime, endTime, rating);
                        }
                    } catch (ParseException e) {
                        // rows with unparsable dates are skipped
                    }

                    cursor.moveToNext();
                }

                // The finished rows replace the shared list in one step.
                getChannels().clear();
                getChannels().addAll(allEvents);
            } catch (Exception e) {
                EpgManager.log(e.getMessage(), false, false, false);
                return null;
            }

            // Timer lanes are rebuilt after the events; failures are ignored.
            try {
                timelineView.buildTimerChannels();
            } catch (Exception e) {
            }

            try {
                // When isFlagM() is true, each row inside the loaded window with fewer than 10
                // events queues a background EPG update for its service. channelNames ensures each
                // service is queued once; t is 0-based here, hence the - 1.
                if (EpgManager.getInstance(context).isFlagM()) {
                    for (int t = 0; t < allEvents.size(); t++) {
                        if (allEvents.get(t).events.size() < 10 && (t >= (firstChannelIndex - 1) && t <= lastChannelIndex)) {
                            EpgEventHolder holder = allEvents.get(t);

                            Service2 service = EpgManager.getInstance(holder.context).findChannel(holder.bouquetName);

                            if (service != null && !timelineView.channelNames.contains(service.getServiceRef())) {
                                timelineView.channelNames.add(service.getServiceRef());

                                TaskManager.getInstance(context).addTask(new DataUpdateTask("EPG Update " + service.serviceName, BaseTask.TaskPriority.BACKGROUND, service, false, false, false, true, false));

                                EpgManager.log("Timeline EPG Update for " + service.serviceName, false, false, false);
                            }
                        }
                    }
                }

                cursor.close();

                return null;
            } catch (Exception e) {
                EpgManager.log(e.getMessage(), false, false, false);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void x) {
            timelineView.onDataLoaded(cursor, bouquet, firstChannelIndex, lastChannelIndex);
        }
    }
}
