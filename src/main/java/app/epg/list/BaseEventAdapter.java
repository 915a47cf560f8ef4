/*
 * Shows EPG events in a RecyclerView, loading rows page by page from a cursor that subclasses
 * supply, and keeps a selection of events backed by a contextual action bar. getEventAtPosition
 * asks for the page of a position, or for the neighbouring page when the position is near a page
 * edge. startRefresh runs at most one PageLoadTask per adapter on a shared executor. The task's
 * loadPage reads one window of the cursor in the background, and onPageLoaded stores that page,
 * updates count and notifies the list. Selection state lives in events, selectedEvent,
 * selectedViews and actionMode, and is changed by toggleSelection, reload and refresh.
 */
package app.epg.list;

import app.database.EpgDatabase;
import app.listeners.Preferences;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;
import app.enigma.web.EpgManager;
import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.model2.Indexable;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.listeners2.TimerItem;
import org.apache.commons.lang3.time.DateUtils;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The item count follows count, which is set from each loaded page's total, not from ListAdapter's
 * own list. Subclasses supply the cursor, the column map, the row reader and the selection-mode
 * flag.
 */
public abstract class BaseEventAdapter<V extends RecyclerView.ViewHolder> extends
        ListAdapter<EpgEvent, RecyclerView.ViewHolder> implements MagazineCallbacks {

    /**
     * Static flag shared by every adapter: reload sets it in selection mode and refresh clears it.
     */
    public static boolean refreshing = false;

    public final int bottomPadding;
    public final BasePagerAdapter emptyViews;
    public final int emptyViewId;
    public final Context context;
    public final DreamFragment callbacks;
    public final RecyclerView recyclerView;
    /**
     * Static, so it holds the last row view highlighted by toggleSelection in any adapter.
     */
    public static View selectedView;
    public EpgEvent selectedEvent = null;
    /**
     * Holds the selected events, not the list rows; the rows live in pages.
     */
    public final List<EpgEvent> events = new ArrayList<>();
    public int piconBackground;
    public int piconBackgroundLight;
    public int piconBackgroundDark;
    public boolean wideScreen;
    /**
     * Total number of rows, taken from the last PageResult.totalCount. It drives getItemCount,
     * getPageCount and the bound for placeholder rows in getEventAtPosition.
     */
    public int count = 0;
    public final int textSize;
    public boolean showMovie;
    public final boolean usePicons;
    /**
     * Stays true until the first page arrives. While it is true, refreshAtFirstVisible loads page
     * 0 instead of asking the layout manager for the first visible row.
     */
    public boolean idle = true;
    /**
     * Positions that were served as hidden placeholder rows because their page was not loaded yet;
     * onPageLoaded redraws them and then empties the list.
     */
    public CopyOnWriteArrayList<Integer> missingPositions = new CopyOnWriteArrayList<>();
    public final int piconWidth;
    public final ActionMode.Callback actionCallback = new SelectionActionCallbackX(this);
    public ActionMode actionMode;
    public Calendar calendar = null;
    public String tag = "";
    public int actionbarTextColor;
    public int piconTextColorDark;
    public List<View> selectedViews = new ArrayList<>();
    public boolean largeLayout;
    /**
     * One core thread and a fair queue that holds a single waiting task; when that queue is full,
     * up to 100 threads are created, and extra threads end after a minute idle. The executor is
     * shared by all adapters.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 100, 1,
            TimeUnit.MINUTES, new ArrayBlockingQueue<>(1, true));
    /**
     * The pending load. While it is non-null, startRefresh starts no new task. onPageLoaded clears
     * it, and setShowing cancels it.
     */
    public AsyncTask<?, ?, ?> refreshTask;
    /**
     * Cursor kept between loads when keepCursorOpen is true, so later pages reuse it instead of
     * querying again.
     */
    public Cursor cursor;
    /**
     * Maps a page number to that page's events. A missing key means the page is not loaded;
     * getEventAtPosition prunes the map.
     */
    public Map<Integer, List<EpgEvent>> pages = new HashMap<>();
    /**
     * Set just before getEventAtPosition calls startRefresh, so only one page request is made
     * until onPageLoaded clears the flag.
     */
    public boolean pageLoading;

    /**
     * Preferences and theme values are read once here, so textSize and usePicons stay fixed for
     * the adapter's life. A screen of 7 inches or more sets largeLayout, which raises the page
     * size from 30 to 40.
     */
    public BaseEventAdapter(Activity activity, DreamFragment callbacks, RecyclerView recyclerView, DiffUtil.ItemCallback<EpgEvent> diffCallback, BasePagerAdapter emptyViews, int emptyViewId) {
        super(diffCallback);

        this.context = activity;
        this.callbacks = callbacks;
        this.recyclerView = recyclerView;
        this.emptyViews = emptyViews;
        this.emptyViewId = emptyViewId;

        Preferences startConfig = Preferences.peekInstance();
        this.usePicons = startConfig.getPreferences().getBoolean(startConfig.toProfileKey("check_usepicons"), true);
        Preferences config = Preferences.getInstance(context);
        this.showMovie = config.getPreferences().getBoolean(config.toProfileKey("check_show_movie"), true);
        this.piconBackground = Preferences.getInstance(context).getProfileInt("picon_background", 0);
        this.piconBackgroundLight = EpgManager.getInstance(activity).getThemeAttrColor(R.attr.colorPiconBackgroundLight);
        this.piconBackgroundDark = EpgManager.getInstance(activity).getThemeAttrColor(R.attr.colorPiconBackgroundDark);
        this.wideScreen = EpgManager.getInstance(activity).usePiconsWide();
        this.actionbarTextColor = EpgManager.getInstance(activity).getThemeAttrColor(R.attr.colorActionbarText);
        this.piconTextColorDark = EpgManager.getInstance(activity).getThemeAttrColor(R.attr.color_picon_text_dark);
        this.textSize = Preferences.getInstance(context).getProfileInt("textsize", 0);
        // Extra width of 20 dp that bindPicon adds to every width from getPiconWidthFor.
        this.piconWidth = EpgManager.dpToPx(20);
        largeLayout = EpgManager.getDefaultInstance().getScreenSizeInch(activity) >= 7;
        idle = true;

        bottomPadding = EpgManager.dpToPx(10);

    }

    /**
     * Maps a text size from -1 to 3 and the wide flag to a picon width; small first moves the text
     * size up one step. Example: text size -1 with small and wide becomes 0, which gives 150. A
     * size outside the table, such as 3 with small (which becomes 4), leaves the result at 0.
     */
    public static int getPiconWidthFor(int textSize, boolean wide, boolean small) {
        int result = 0;
        if (small) {
            textSize++;
        }

        if (textSize == -1) {
            if (wide) {
                result = 100;
            } else {
                result = 80;
            }
        }
        if (textSize == 1) {
            if (wide) {
                result = 220;
            } else {
                result = 100;
            }
        }
        if (textSize == 2) {
            if (wide) {
                result = 250;
            } else {
                result = 120;
            }
        }

        if (textSize == 3) {
            if (wide) {
                result = 300;
            } else {
                result = 200;
            }
        }

        if (textSize == 0) {
            if (wide) {
                result = 150;
            } else {
                result = 100;
            }
        }

        return result;
    }

    public int nullToZero(Integer val) {
        if (val == null) {
            return 0;
        }
        return val;
    }

    @Override
    public EpgEvent getSelectedProgram() {
        return this.selectedEvent;
    }

    @Override
    public String getCurrentDateText() {
        return tag;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final int getItemCount() {
        return count;
    }

    @Override
    public View getListView() {
        return recyclerView;
    }

    /**
     * When nothing is in events but selectedEvent is set, this adds selectedEvent to events, so
     * callers see a single selection as a list of one. The call therefore changes events.
     */
    @Override
    public List<EpgEvent> getPrograms() {
        if (this.events.size() == 0) {
            if (this.selectedEvent != null) {
                this.events.add(selectedEvent);
            }
        }

        return this.events;
    }

    /**
     * The field is nulled only when the cursor was still open; a cursor that was already closed
     * stays referenced, and loadPage queries again because it checks isClosed.
     */
    @Override
    public void closeCursor() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    public EpgEvent createEvent() {
        return new EpgEvent();
    }

    public Activity getActivity() {
        return DreamFragment.mainActivity;
    }

    public Menu getActionMenu() {
        if (actionMode != null) {
            return actionMode.getMenu();
        }

        return null;
    }

    /**
     * Only text sizes -1 and 1 have a size here; any other text size gives -1.
     */
    public int getPiconSizeSmall() {
        if (textSize == -1) {
            return 14;
        }
        if (textSize == 1) {
            return 16;
        }
        return -1;
    }

    public final TextView getEmptyView() {
        if (this.emptyViews != null) {
            return this.emptyViews.titleViewAt(emptyViewId);
        }
        return null;
    }

    public int getListId() {
        if (this.recyclerView != null) return this.recyclerView.getId();
        return -1;
    }

    /**
     * Rounds up. Example: count 65 with page size 30 gives 3 pages; count 0 gives 0 pages.
     */
    public final int getPageCount() {
        return (int) Math.ceil((double) count / (double) getPageSize());
    }

    /**
     * Every page number, offset and range notify depends on this value.
     */
    public int getPageSize() {
        if (largeLayout) return 40;
        return 30;
    }

    /**
     * The picon_background preference picks the colour: 1 gives light, 2 gives dark, and any other
     * value gives transparent.
     */
    public int getPiconBackgroundColor() {
        if (piconBackground == 1) {
            return piconBackgroundLight;
        } else if (piconBackground == 2) {
            return piconBackgroundDark;
        } else {
            return Color.TRANSPARENT;
        }
    }

    public int getPiconSizeLarge() {
        if (textSize == -1) {
            return 15;
        }
        if (textSize == 1) {
            return 18;
        }
        return -1;
    }

    /**
     * Null or empty input throws ParseException, so callers such as replaceProgram handle it like
     * a malformed date.
     */
    public Date parseDate(String dateTime) throws ParseException {
        if (dateTime == null || dateTime.length() <= 0) {
            throw new ParseException("Null value", 0);
        }
        return DateUtils.parseDate(dateTime, EpgDatabase.dbDateTime().getPattern());
    }

    @Override
    public EpgEvent getPreviousEvent(Integer channel) {
        return this.findPreviousEvent(channel, true);
    }

    /**
     * Does nothing outside selection mode. In selection mode it replaces the selection with every
     * row of a fresh queryCursor, not the paged rows, and titles the action bar with that count.
     * The last row read goes to updateMenuItems; it is null when the cursor is empty.
     */
    @Override
    public void reload() {
        if (isSelectionMode()) {
            BaseEventAdapter.refreshing = true;

            if (callbacks != null) {
                callbacks.setRefreshEnabled(false, "X");
            }

            Cursor innerCursor = queryCursor();
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            innerCursor.moveToFirst();
            this.events.clear();

            EpgEvent last = null;

            while (!innerCursor.isAfterLast()) {
                ItemMarker colMap = createColumnMap(innerCursor);
                last = readEvent(innerCursor, colMap);
                this.events.add(last);

                innerCursor.moveToNext();
            }
            innerCursor.close();

            // An action mode is started only when none is active and the host activity is a
            // MainActivity.
            if (this.actionMode == null && DreamFragment.mainActivity instanceof MainActivity) {
                this.actionMode = DreamFragment.mainActivity.startSupportActionMode(this.actionCallback);
            }

            String text = DreamFragment.mainActivity.getResources().getString(R.string.selected);
            this.actionMode.setTitle(this.events.size() + " " + text);
            EpgCursorAdapter.updateMenuItems(this, last, getActionMenu(), context, events);
            // Drops the recycled view holders, so the rows shown next are built anew.
            recyclerView.getRecycledViewPool().clear();
        }
    }

    public EpgEvent getEventAt(int position) {
        return getEventAtPosition(position, true);
    }

    public abstract ItemMarker createColumnMap(Cursor cursor);

    public abstract EpgEvent readEvent(final Cursor cursor, ItemMarker markers);

    /**
     * Integer division truncates toward zero. Example: 90,000 ms gives 1 minute; a date2 earlier
     * than date1 gives a negative result.
     */
    public int minutesBetween(Date date1, Date date2) {
        return Long.valueOf(date2.getTime() - date1.getTime()).intValue() / 1000 / 60;
    }

    /**
     * Both bounds are strict. A start equal to now does not count as airing, and a null bound
     * gives false.
     */
    public boolean isAiring(Date now, Date timeStart, Date timeEnd) {
        if (timeStart != null && timeStart.before(now)) {
            if (timeEnd != null && timeEnd.after(now)) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldCachePicons() {
        return true;
    }


    /**
     * Returns false when there is no button or no timer for the event; with no timer the button is
     * hidden. When a timer exists, the icon choice goes in this order: disabled, startOffset 1,
     * airing now, repeatType 1 (zap), and then the plain timer icon. Every case with a timer
     * returns true.
     */
    public boolean bindTimerButton(ImageButton timerButton, EpgEvent event,
                                   Integer channel, boolean isCursorMenu) {
        if (timerButton != null) {
            TimerItem timerItem = EpgManager.getInstance(context)
                    .findTimerForEvent(event);
            if (timerItem != null) {
                timerButton.setVisibility(View.VISIBLE);

                timerButton
                        .setOnClickListener(new SelectClickListenerX(this, event));
                boolean disabled = timerItem.isDisabled();
                if (disabled) {
                    timerButton.setImageDrawable(EpgManager.getInstance(context)
                            .getThemeDrawable(R.attr.icon_timer_offline));
                    return true;
                }
                boolean autoChange = (timerItem.startOffset == 1);
                if (autoChange) {
                    timerButton.setImageDrawable(EpgManager.getInstance(context).getThemeDrawable(
                            R.attr.icon_list_fav));
                    return true;
                }

                boolean isAiring = false;
                Date currentDate = EpgManager.getRecentDate();

                // The airing test uses EpgManager's recent date with strict bounds, the same rule
                // as isAiring.
                if (event.startTime != null
                        && event.startTime.getTime() < currentDate
                        .getTime()
                        && event.endTime != null
                        && event.endTime.getTime() > currentDate
                        .getTime()) {
                    isAiring = true;
                }

                if (isAiring) {
                    // Only a tint is set while the event is airing; the button keeps whatever
                    // drawable it already had.
                    timerButton.setColorFilter(EpgManager.getInstance(context).getThemeAttrColor(
                            R.attr.colorListIconTimerActive));
                } else {
                    boolean zap = timerItem.repeatType == 1;
                    if (zap) {
                        timerButton.setImageDrawable(EpgManager.getInstance(context)
                                .getThemeDrawable(R.attr.icon_list_timer_zap));
                    } else {
                        timerButton.setImageDrawable(EpgManager.getInstance(context)
                                .getThemeDrawable(R.attr.icon_list_timer));
                        timerButton
                                .setColorFilter(EpgManager.getInstance(context)
                                        .getThemeAttrColor(R.attr.colorListIconTimer));
                    }
                }
                return true;
            } else {
                timerButton.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * In selection mode, a row is highlighted when its event matches any event in getPrograms by
     * isSameEvent. Outside selection mode, only a row whose event equals selectedEvent is
     * highlighted. Every other row gets getRowBackground, which is null in this base class.
     */
    public void updateRowBackground(View eventRow, EpgEvent event) {
        if (this.isSelectionMode()) {
            boolean isSelected = false;
            for (EpgEvent evt2 : this.getPrograms()) {
                if (evt2.isSameEvent(event)) isSelected = true;
            }
            if (isSelected) {
                eventRow.setBackgroundDrawable(DreamFragment.mainActivity.getResources().getDrawable(
                        R.drawable.list_activated_holo));
            } else {
                eventRow.setBackgroundDrawable(getRowBackground(event));
            }
        } else if (event != null && event.equals(selectedEvent)) {
            eventRow.setBackgroundDrawable(DreamFragment.mainActivity.getResources().getDrawable(
                    R.drawable.list_activated_holo));
        } else {
            eventRow.setBackgroundDrawable(getRowBackground(event));
        }
    }

    public boolean isDelayedLoad() {
        return false;
    }

    /**
     * Java integer division truncates toward zero. Small negative positions therefore map to page
     * 0: with page size 30, position -15 gives page 0.
     */
    public final int getPageForPosition(int position) {
        return position / getPageSize();
    }

    /**
     * Scans a fresh cursor for the row whose start column parses to the same millis as the event's
     * start. That row is read again and linked to its neighbours by channelNumber. Returns null
     * when no row matches or when any start value fails to parse, since the ParseException ends
     * the whole scan.
     */
    @Override
    public EpgEvent replaceProgram(EpgEvent event) {
        Cursor oldCursor = queryCursor();
        try {
            oldCursor.moveToFirst();
            final int TIME_INDEX = oldCursor.getColumnIndexOrThrow("start");
            while (!oldCursor.isAfterLast()) {
                Date eventTime = parseDate(oldCursor.getString(TIME_INDEX));
                if (eventTime != null && eventTime.getTime() == event.getStartMillis()) {
                    ItemMarker colMap = createColumnMap(oldCursor);
                    event = readEvent(oldCursor, colMap);
                    event.nextEvent = findNextEvent(event.channelNumber, true);
                    event.previousEvent = findPreviousEvent(event.channelNumber, true);
                    return event;
                }
                oldCursor.moveToNext();
            }
        } catch (ParseException e) {
            return null;
        } finally {
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
        return null;
    }

    /**
     * The id is matched against channelNumber in the loaded pages. The search steps back over live
     * rows. getEventAtPosition with replaceEmpty false returns null for an unloaded row, which
     * ends the search; it also returns null at position -1, so the first row has no previous
     * event.
     */
    public EpgEvent findPreviousEvent(Integer eventId, boolean withChain) {
        int eventIndex = this.indexOfEventId(eventId);
        EpgEvent previous = null;
        if (eventIndex != -1) {
            previous = getEventAtPosition(eventIndex - 1, false);
            while (previous != null && previous.isLive()) {
                eventIndex--;
                previous = getEventAtPosition(eventIndex - 1, false);
            }


            // Links are followed only one level deep, because the nested calls pass withChain
            // false. Each lookup can still request page loads and prune pages through
            // getEventAtPosition.
            if (previous != null && withChain) {
                previous.previousEvent = this.findPreviousEvent(previous.channelNumber, false);
                previous.nextEvent = this.findNextEvent(previous.channelNumber, false);
            }
        }

        return previous;
    }

    /**
     * Mirrors findPreviousEvent going forward. It returns null when the next non-live row lies
     * past the loaded data.
     */
    public EpgEvent findNextEvent(Integer eventId, boolean withChain) {
        int eventIndex = this.indexOfEventId(eventId);
        EpgEvent next = null;
        if (eventIndex != -1) {
            next = getEventAtPosition(eventIndex + 1, false);
            while (next != null && next.isLive()) {
                eventIndex++;
                next = getEventAtPosition(eventIndex + 1, false);
            }

            if (next != null && withChain) {
                next.previousEvent = this.findPreviousEvent(next.channelNumber, false);
                next.nextEvent = this.findNextEvent(next.channelNumber, false);
            }
        }

        return next;
    }

    /**
     * Passes the item to the main activity's options handler. A missing activity, or any exception
     * it throws, gives false.
     */
    public boolean onMenuItemSelected(MenuItem menuItem) {
        try {
            if (DreamFragment.mainActivity != null) {
                return DreamFragment.mainActivity.onOptionsItemSelected(menuItem);
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * The click kind picks a preference: short clicks default to "1" and long clicks to "2". "1"
     * opens the single-service EPG, "2" queues a high-priority zap task and "3" starts a scan. Any
     * other value does nothing, and so does a service reference that is not found.
     */
    public void handlePiconClick(final String serviceRef, final boolean isLongClick,
                                 final EpgEvent event, final boolean isDetail) {
        String pref = "";
        if (isLongClick) {
            Preferences config = Preferences.getInstance(DreamFragment.mainActivity);
            pref = config.getPreferences().getString(config.toProfileKey("picon_long_click"), "2");
        } else {
            Preferences config = Preferences.getInstance(DreamFragment.mainActivity);
            pref = config.getPreferences().getString(config.toProfileKey("picon_short_click"), "1");
        }

        if ("1".equals(pref)) {
            Service2 band = EpgManager.getInstance(context).findServiceInBouquet(null,
                    serviceRef);
            if (band != null) {
                ServiceGroup currentBouquet = null;
                if (callbacks != null) {
                    currentBouquet = callbacks.getBouquet();
                }
                // Keeps the fragment's current bouquet when it contains the service; otherwise
                // EpgManager looks up a bouquet that holds it.
                if (currentBouquet == null || !currentBouquet.contains(band)) {
                    currentBouquet = EpgManager.getInstance(context)
                            .findBouquetOf(band);
                }
                if (callbacks != null) {
                    callbacks.showSingleEpgView(DreamFragment.mainActivity, currentBouquet, band, getListView(),
                            tag);
                }
            }
        } else if ("2".equals(pref)) {
            Service2 band = EpgManager.getInstance(context).findServiceInBouquet(null,
                    serviceRef);
            if (band != null) {
                TaskManager.getInstance(DreamFragment.mainActivity).addTask(
                        new ZapAction("Zap to " + band.serviceName, BaseTask.TaskPriority.HIGH, band));
            }
        } else if ("3".equals(pref)) {
            Service2 band = EpgManager.getInstance(context).findServiceInBouquet(null,
                    serviceRef);
            if (band != null) {
                EpgManager.getInstance(DreamFragment.mainActivity).startScan(band, DreamFragment.mainActivity);
            }
        }
    }

    @Override
    public EpgEvent getNextEvent(Integer id) {
        return this.findNextEvent(id, true);
    }

    /**
     * At most one load is requested per call, and only while no load is marked pending. The order
     * is: the position's own page, then the page half a page ahead, then the page half a page
     * behind. Example with page size 30 and position 50: page 1, next is 65/30 = 2 and previous is
     * 35/30 = 1, so page 2 is requested when page 1 is already loaded and 2 is below getPageCount.
     */
    public final EpgEvent getEventAtPosition(int position, boolean replaceEmtpy) {
        int page = getPageForPosition(position);
        int prevPage = getPageForPosition(position - getPageSize() / 2);
        int nextPage = getPageForPosition(position + getPageSize() / 2);

        if (!pages.containsKey(page) && !pageLoading) {
            pageLoading = true;
            startRefresh(getBouquet(), getService(), false, page);
        } else if (nextPage != page && !pageLoading && !pages.containsKey(nextPage) && nextPage < getPageCount()) {
            pageLoading = true;
            startRefresh(getBouquet(), getService(), false, nextPage);
        } else if (prevPage != page && !pageLoading && !pages.containsKey(prevPage) && prevPage >= 0) {
            pageLoading = true;
            startRefresh(getBouquet(), getService(), false, prevPage);
        }

        // The page is read before pruning, so this reference survives even when the map changes
        // afterwards.
        List<EpgEvent> currentPage = pages.get(page);

        // Keep only the pages around the current one
        List<Integer> toRemove = new ArrayList<>();
        // Keeps at most five pages, from two before to two after the current page.
        for (Integer storedPage : pages.keySet()) {
            if (!storedPage.equals(page - 1) && !storedPage.equals(page) && !storedPage.equals(page + 1) && !storedPage.equals(page - 2) && !storedPage.equals(page + 2)) {
                toRemove.add(storedPage);
            }
        }

        for (Integer remove : toRemove) {
            pages.remove(remove);
        }

        // Offset inside the page; with size 30, position 50 gives page 1 and offset 20.
        int pageNumber = position / getPageSize();
        int positionInPage = position - pageNumber * getPageSize();
        EpgEvent selected = null;
        // When the page is missing or shorter than the offset, a hidden placeholder is returned
        // only if replaceEmtpy is set and the position is below count. The position is also
        // recorded so that the next onPageLoaded redraws it; otherwise the result is null.
        if (currentPage != null && currentPage.size() > positionInPage && positionInPage >= 0)
            selected = currentPage.get(positionInPage);
        else if (replaceEmtpy && position < count) {
            selected = createEvent();
            selected.hidden = true; // Show empty row
            missingPositions.add(position);
        }
        return selected;
    }

    /**
     * The animate flag is passed on as forceRefresh, which makes the task wait first when
     * isDelayedLoad is true.
     */
    @Override
    public final void setHeaderVisible(boolean animate) {
        refreshAtFirstVisible(null, null, animate);
    }

    /**
     * Always returns true. In selection mode it adds or removes the event, matching by
     * isSameEvent. Removing the last event ends the action mode and returns before the title is
     * updated; after any other removal, selectedEvent becomes the first remaining event. Outside
     * selection mode, any open action mode is finished and a new single selection is started.
     */
    public boolean toggleSelection(View view, EpgEvent event) {

        if (callbacks != null) {
            callbacks.setRefreshEnabled(false, "K");
        }

        if (isSelectionMode()) {

            EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners("EVENT_SELECTED", event);

            EpgEvent mustRemoveEvent = null;
            for (EpgEvent evt : this.getPrograms()) {
                if (evt.isSameEvent(event)) {
                    mustRemoveEvent = evt;
                    break;
                }
            }

            if (mustRemoveEvent != null) {
                // Removes by the index of the matched instance; isSameEvent may match an instance
                // other than the argument.
                this.events.remove(this.events.indexOf(mustRemoveEvent));
                view.setBackgroundDrawable(getRowBackground(event));

                if (this.events.size() == 0) {
                    this.actionMode.finish();
                    this.actionMode = null;
                    return true;
                } else {
                    this.selectedEvent = this.events.get(0);
                }
            } else {
                // Start the contextual action bar using the ActionMode.Callback.
                this.selectedEvent = event;
                this.events.add(event);
                view.setBackgroundDrawable(DreamFragment.mainActivity.getResources().getDrawable(
                        R.drawable.list_activated_holo));
                BaseEventAdapter.selectedView = view;
                this.selectedViews.add(view);
                if (this.actionMode == null && DreamFragment.mainActivity instanceof MainActivity) {
                    this.actionMode = DreamFragment.mainActivity.startSupportActionMode(this.actionCallback);
                }
            }

            String text = DreamFragment.mainActivity.getResources().getString(R.string.selected);
            this.actionMode.setTitle(this.events.size() + " " + text);
            EpgCursorAdapter.updateMenuItems(this, event, getActionMenu(), context, events);

            return true;
        } else {
            // The previous action mode is finished before the new one starts.
            if (this.actionMode != null) {
                this.actionMode.finish();
            }

            // Start the contextual action bar using the ActionMode.Callback.
            this.selectedEvent = event;
            EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners("EVENT_SELECTED", event);
            EpgManager.log("Showing contextual actionbar for event: "
                    + event.getDisplayName() + " and view " + view.getId()
                    + " and list " + this.toString(), false, false, false);
            view.setBackgroundDrawable(DreamFragment.mainActivity.getResources().getDrawable(
                    R.drawable.list_activated_holo));
            view.setActivated(true);
            BaseEventAdapter.selectedView = view;
            this.selectedViews.add(view);
            if (DreamFragment.mainActivity instanceof MainActivity) {
                this.actionMode = DreamFragment.mainActivity.startSupportActionMode(this.actionCallback);
            }
            EpgCursorAdapter.updateMenuItems(this, event, getActionMenu(), context, events);
            return true;
        }
    }

    public abstract boolean isSelectionMode();

    /**
     * Static accessors that read or write an adapter's selection and action-mode fields from
     * outside the instance.
     */
    public static List<EpgEvent> getEvents(BaseEventAdapter adapter) {
        return adapter.events;
    }

    public static DreamFragment getCallbacks(BaseEventAdapter adapter) {
        return adapter.callbacks;
    }

    public static EpgEvent getSelectedEvent(BaseEventAdapter adapter) {
        return adapter.selectedEvent;
    }

    public static void setEvent(BaseEventAdapter adapter, EpgEvent event) {
        adapter.selectedEvent = event;
    }

    public static void setActionMode(BaseEventAdapter adapter, ActionMode actionMode) {
        adapter.actionMode = actionMode;
    }

    /**
     * Changes only the selection: it ends the action mode, clears selectedEvent, events and
     * selectedViews, and updates the refresh state. Row backgrounds are cleared only in selection
     * mode. Pages are not reloaded.
     */
    @Override
    public void refresh() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }

        this.selectedEvent = null;
        this.events.clear();

        if (this.isSelectionMode()) {
            for (View view : selectedViews) {
                view.setBackgroundDrawable(null);
            }
        }
        this.selectedViews.clear();

        if (this.callbacks != null) {
            View lv = this.getListView();
            if (lv != null) {
                this.callbacks.updateRefreshState(lv);
            } else {
                this.callbacks.setRefreshEnabled(false, "D");
            }
        }

        if (BaseEventAdapter.refreshing) {
            BaseEventAdapter.refreshing = false;
        }
    }

    /**
     * Only sets selectedEvent; getPrograms later puts it into events when events is empty.
     */
    @Override
    public void addProgram(EpgEvent evt) {
        this.selectedEvent = evt;
    }


    /**
     * The button is shown only for cursor menus. A click clears the selection through refresh and
     * then opens the event detail.
     */
    public boolean bindMovieButton(ImageButton movieButton, boolean isCursorMenu,
                                   final EpgEvent event) {
        if (movieButton != null) {
            if (isCursorMenu) {
                movieButton.setVisibility(View.VISIBLE);
                movieButton.setImageDrawable(EpgManager.getInstance(context).getThemeDrawable(
                        R.attr.icon_list_movie));
                movieButton.setOnClickListener(v -> {
                    refresh();
                    if (callbacks != null && DreamFragment.mainActivity != null) {
                        callbacks.openEventDetail(DreamFragment.mainActivity, event);
                    }
                });
                return true;
            } else {
                movieButton.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Null here. The value goes through startRefresh and PageLoadTask into loadPage, and the shown
     * loadPage does not use it.
     */
    public ServiceGroup getBouquet() {
        return null;
    }

    /**
     * Only picon_background values 1 and 2 set a colour; for any other value the layout keeps its
     * current background.
     */
    public void applyBackground(LinearLayout itemLayout) {
        if (itemLayout != null) {
            if (piconBackground == 1) {
                itemLayout.setBackgroundColor(getPiconBackgroundColor());
            } else if (piconBackground == 2) {
                itemLayout.setBackgroundColor(getPiconBackgroundColor());
            }
        }
    }

    public Service2 getService() {
        return null;
    }

    /**
     * Tints the refresh icon with the timer colour, and gives the click listener the service it is
     * to update.
     */
    public void bindRefreshButton(ImageButton refreshButton, final View innerView,
                                  final Activity activity, final Service2 service) {
        if (refreshButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setImageDrawable(EpgManager.getInstance(context).getThemeDrawable(
                    R.attr.icon_actionbar_refresh));
            refreshButton
                    .setColorFilter(EpgManager.getInstance(context).getThemeAttrColor(
                            R.attr.colorListIconTimer));
            refreshButton.setOnClickListener(new DataUpdateClickListenerX(this, activity, service));
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false only in the fallback case where no picon is shown and pView is null; then
     * pImageView stays visible at the fallback width. Otherwise it shows either the picon image or
     * the text button pView. A "FROM BOUQUET" reference is first replaced by the channel name
     * found for bandName, and that name is used for the picon lookup and the click listeners.
     */
    public boolean bindPicon(String serviceRef, String bandName, ImageButton pImageView,
                             Button pView, int position, boolean resizeable, EpgEvent event, boolean isMovie,
                             TextView channelText, boolean showPosition, boolean showProgram,
                             int textSize, boolean useSmall) {

        int widthOriginal = getPiconWidthFor(textSize, false, useSmall);
        int widthWide = getPiconWidthFor(textSize, true, useSmall);
        int width = widthOriginal;

        if (serviceRef != null && serviceRef.contains("FROM BOUQUET")) {
            serviceRef = EpgManager.getInstance(context).getChannelName(bandName);
        }

        if (channelText != null) {
            if (showPosition || showProgram) {
                String pos = "";
                if (showPosition && showProgram) {
                    // Shows a one-based position with the event URL on a second line. Example:
                    // position 4 with URL u gives "5\nu".
                    pos = (position + 1)
                            + (event != null && event.getEventUrl() != null ? "\n"
                            + event.getEventUrl() : "");
                    channelText.setSingleLine(false);
                    channelText.setMaxLines(2);
                } else if (showProgram) {
                    if (event != null && event.getEventUrl() != null) {
                        pos = event.getEventUrl();
                    }
                    channelText.setMaxLines(1);
                    channelText.setSingleLine(true);
                } else {
                    pos = "" + (position + 1);
                    channelText.setMaxLines(1);
                    channelText.setSingleLine(true);
                }

                channelText.setText(pos);

                channelText.setVisibility(View.VISIBLE);
                // pImageView is dereferenced without a null check, so callers must always pass it.
                pImageView.setPadding(0, 0, 0, bottomPadding);
                if (pView != null) {
                    pView.setPadding(0, 0, 0, bottomPadding);
                }
            } else {
                channelText.setVisibility(View.GONE);
                pImageView.setPadding(0, 0, 0, 0);
                if (pView != null) {
                    pView.setPadding(0, 0, 0, 0);
                }
            }
        }

        // Picon branch: the image is shown, the text button is hidden, and the click listeners are
        // attached only when resizeable is set.
        if (usePicons && EpgManager.getInstance(context).hasPicon(serviceRef)) {
            pImageView.setImageBitmap(EpgManager.getInstance(context).loadPicon(serviceRef));

            if (pView != null) {
                pView.setVisibility(View.GONE);
            }
            pImageView.setVisibility(View.VISIBLE);

            if (resizeable) {
                pImageView.setOnClickListener(new ProgramClickListenerX(this, serviceRef, event, isMovie));

                pImageView.setOnLongClickListener(new ProgramLongClickListenerX(this, serviceRef, event, isMovie));
            }

            if (channelText != null) {
                if (piconBackground == 2) {
                    channelText.setTextColor(piconTextColorDark);
                }
            }

            // This branch asks EpgManager for the wide setting each time, while the fallback
            // branch uses wideScreen, which was read at construction.
            if (EpgManager.getInstance(context).usePiconsWide()) {
                // Example: text size 0, not small, wide gives 150 plus the 20 dp of piconWidth.
                pImageView.getLayoutParams().width = piconWidth + widthWide;
                if (channelText != null) {
                    channelText.getLayoutParams().width = widthWide + piconWidth;
                }
            } else {
                pImageView.getLayoutParams().width = piconWidth + widthOriginal;
                if (channelText != null) {
                    channelText.getLayoutParams().width = width + piconWidth;
                }
            }
        } else {
            // With no text button to fall back to, the image view stays visible at the fallback
            // width and the method returns false.
            if (pView == null) {
                pImageView.setVisibility(View.VISIBLE);
                if (wideScreen) {
                    pImageView.getLayoutParams().width = widthWide + piconWidth;
                } else {
                    pImageView.getLayoutParams().width = width + piconWidth;
                }
                return false;
            } else {
                pImageView.setVisibility(View.GONE);
            }

            if (usePicons) {
                if (wideScreen) {
                    pView.getLayoutParams().width = widthWide + piconWidth;
                } else {
                    pView.getLayoutParams().width = width + piconWidth;
                }
            }

            if (piconBackground == 2) {
                pView.setTextColor(piconTextColorDark);
            }
            pView.setVisibility(View.VISIBLE);

            if (channelText != null && piconBackground == 2) {
                channelText.setTextColor(piconTextColorDark);
            }

            // In the fallback branch, the channel text is reset to the position or to an empty
            // string, which replaces any program URL set above.
            if (channelText != null) {
                if (showPosition) {
                    channelText.setText("" + (position + 1));
                } else {
                    channelText.setText("");
                }
            }
            pView.setText(bandName);

            if (resizeable) {
                pView.setOnClickListener(new ChannelClickListenerX(this, serviceRef, event, isMovie));

                pView.setOnLongClickListener(new ChannelLongClickListenerX(this, serviceRef, event, isMovie));
            }
        }

        return true;
    }

    public abstract int getEmptyTextResId();

    public void bindRowListeners(View eventRow, EpgEvent event, boolean isMoviePermitted) {
        eventRow.setOnClickListener(new ViewClickListener(this, isMoviePermitted, eventRow, event));
        eventRow.setOnLongClickListener(new ViewLongClickListener(this, eventRow, event));
    }

    @Override
    public void setDayOffset(int offset) {

    }

    /**
     * Cancels any pending load, with interruption, which also ends its delay sleep. Becoming
     * visible also closes the cursor, so the next load queries again. Exceptions are ignored.
     */
    @Override
    public void setShowing(boolean isShowing) {
        try {
            if (this.refreshTask != null && !this.refreshTask.isCancelled()) {
                this.refreshTask.cancel(true);
                this.refreshTask = null;
            }

            if (isShowing) {
                closeCursor();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Scans the loaded pages in order for the first event whose channelNumber equals the argument.
     * Its neighbours are linked without chaining; unloaded pages are skipped.
     */
    @Override
    public EpgEvent getItemAt(Integer channel) {
        for (int i = 0; i < this.getPageCount(); i++) {
            List<EpgEvent> localEvents = pages.get(i);
            if (localEvents != null) {
                for (EpgEvent localEvent : localEvents) {
                    if (localEvent.channelNumber != null && localEvent.channelNumber.equals(channel)) {
                        localEvent.nextEvent = findNextEvent(channel, false);
                        localEvent.previousEvent = findPreviousEvent(channel, false);
                        return localEvent;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Counts an unloaded page as a full page, so the index stays absolute. Example with size 30:
     * page 0 not loaded and a match at the third row of page 1 gives 32. Returns -1 when no loaded
     * row matches.
     */
    public final int indexOfEventId(Integer id) {
        int currentIndex = 0;
        for (int i = 0; i < getPageCount(); i++) {
            List<EpgEvent> page = pages.get(i);
            if (page != null) {
                for (EpgEvent event : page) {
                    if (event.channelNumber != null && event.channelNumber.equals(id)) return currentIndex;
                    currentIndex++;
                }
            } else {
                currentIndex += getPageSize();
            }
        }
        return -1;
    }

    @Override
    public final Indexable createLoader(Cursor cursor) {
        return null;
    }

    public abstract Cursor queryCursor();

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    public int getMenuResId() {
        return R.menu.menu_actionbar_baseepg;
    }

    /**
     * Both of these ignore their arguments. They drop every cached page and the open cursor, so
     * the next getEventAtPosition loads again from a fresh query.
     */
    @Override
    public void scrollToPosition(int channel) {
        pages.clear();

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void setSelection(int position, boolean fast) {
        pages.clear();

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public boolean keepCursorOpen() {
        return true;
    }

    /**
     * Reads the row where the cursor already stands; the cursor is not moved.
     */
    @Override
    public final EpgEvent attachCursor(Cursor c, Indexable oldLoader) {
        final ItemMarker colMap = createColumnMap(c);
        return readEvent(c, colMap);
    }

    @Override
    public void showMessage(String message) {

    }

    public Drawable getRowBackground(EpgEvent event) {
        return null;
    }

    public final void refreshAtFirstVisible(ServiceGroup bouquet, Service2 service, boolean forceRefresh) {
        // A pending load that already reads its rows may miss what this refresh was asked for; it
        // loads again when it ends.
        if (refreshTask instanceof PageLoadTask && ((PageLoadTask) refreshTask).reading) ((PageLoadTask) refreshTask).repeat = true;
        // Uses the page of the first visible row. Page 0 is used while idle or when there is no
        // layout manager; otherwise the manager must be a StatefulLayoutManager.
        startRefresh(bouquet, service, forceRefresh, getPageForPosition(recyclerView != null && recyclerView.getLayoutManager() != null && !idle ? ((StatefulLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() : 0));
    }

    /**
     * Starts a load only when no task is pending. Otherwise it just cuts short the pending task's
     * delay, so a requested page may wait for a later call (a refresh asked for while that task
     * reads makes it load again).
     */
    public final void startRefresh(ServiceGroup bouquet, Service2 service, boolean forceRefresh, int page) {
        if (refreshTask == null) {
            // forceRefresh becomes the task's delayed flag, and the page size is fixed for the
            // task when it is created.
            PageLoadTask task = new PageLoadTask(this, page, getPageSize(), bouquet, service, forceRefresh, null);
            refreshTask = task;
            // Runs on the shared executor, not AsyncTask's default serial one.
            task.executeOnExecutor(executor);
        } else {
            // A load is already running; skip its delay instead of starting another one
            if (refreshTask instanceof PageLoadTask) {
                ((PageLoadTask) refreshTask).delaying = false;
            }
        }
    }

    public void onPageItemsChanged(int totalCount, List<EpgEvent> events) {
    }

    /**
     * Waits briefly when asked to, loads one page in doInBackground, and hands the result to the
     * adapter on the main thread. It is a static class, so it keeps the adapter in an explicit
     * field.
     */
    private static class PageLoadTask extends AsyncTask<Void, Void, Void> {

        public final int page;
        public final int pageSize;
        public final ServiceGroup bouquet;
        public final Service2 service;

        /**
         * Set true while the task waits; startRefresh clears it to end the wait early.
         */
        public boolean delaying;

        /**
         * reading is set once loadPage begins. repeat is set by refreshAtFirstVisible during that
         * read, and makes the task close the cursor and load again when it finishes.
         */
        public volatile boolean reading, repeat;

        public PageResult result;

        public final BaseEventAdapter adapter;

        public final boolean delayed;

        public PageLoadTask(BaseEventAdapter adapter, int page, int pageSize, ServiceGroup bouquet, Service2 service, boolean forceRefresh, SelectionActionCallbackX selectionActionCallbackX) {
            this.adapter = adapter;
            this.page = page;
            this.pageSize = pageSize;
            this.bouquet = bouquet;
            this.service = service;
            this.delayed = forceRefresh;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            // Waits only when forced and the subclass uses delayed loads: at most five 100 ms
            // sleeps (0.5 s), stopping early once delaying is cleared.
            if (delayed && adapter.isDelayedLoad()) {
                try {
                    delaying = true;
                    for (int s = 5; s > 0 && delaying; s--) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ex) {
                }
                delaying = false;
            }

            try {
                reading = true;
                // On failure, an empty page 0 with total 0 is returned. onPageLoaded then sets
                // count to 0, notifies the whole list and shows the empty text.
                result = adapter.loadPage(page, pageSize, bouquet, service);
            } catch (Exception ex) {
                EpgManager.logError("Error in doInBackground ", ex);
                result = new PageResult();
                result.page = 0;
                result.totalCount = 0;
                result.events = new ArrayList<>();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The cursor is closed so that the repeat load queries again instead of reusing rows
            // read before the request.
            if (repeat && adapter.cursor != null) {
                adapter.cursor.close();
                adapter.cursor = null;
            }
            // onPageLoaded clears refreshTask first, so the repeat refresh below can start a new
            // task.
            adapter.onPageLoaded(result, service, bouquet);
            if (repeat) adapter.refreshAtFirstVisible(bouquet, service, false);
        }
    }

    /**
     * Runs on the main thread from onPostExecute. It compares the old copy of the page with the
     * new one, stores the page, and picks a notification. A changed total redraws everything. A
     * first load or a change in page size redraws that page's range. Otherwise only placeholders
     * and changed rows are redrawn. Then it clears placeholders, updates the empty text and
     * releases the load lock.
     */
    public final void onPageLoaded(final PageResult result, Service2 service, ServiceGroup bouquet) {
        this.idle = false;

        List<EpgEvent> oldPageItems = pages.get(result.page);
        List<EpgEvent> newPageItems = result.events;
        ArrayList<Integer> changed = new ArrayList<>();
        if (oldPageItems != null && newPageItems != null) {
            for (int i = 0; i < oldPageItems.size(); i++) {
                if (newPageItems.size() <= i || !sameEvent(oldPageItems.get(i), newPageItems.get(i))) {
                    changed.add(i);
                }
            }
        } else {
            changed = null;
        }

        pages.put(result.page, result.events);

        int newTotalCount = result.totalCount;
        if (count != result.totalCount || (oldPageItems == null && newPageItems != null) || (oldPageItems != null && newPageItems != null && oldPageItems.size() != newPageItems.size())) {
            if (count != newTotalCount) {
                count = newTotalCount;
                BaseEventAdapter.this.notifyDataSetChanged();
            } else {
                count = newTotalCount;
                int start = result.page * getPageSize();
                if (result.page == getPageCount() - 1) {
                    // The last page can be short. Example: count 65 with size 30 gives 3 pages;
                    // page 2 starts at 60 and redraws 65 - 60 = 5 items.
                    int items = count - (getPageCount() - 1) * getPageSize();
                    BaseEventAdapter.this.notifyItemRangeChanged(start, items);
                } else {
                    BaseEventAdapter.this.notifyItemRangeChanged(start, getPageSize());
                }
            }
        } else {
            // Placeholder rows are redrawn now that their page may hold data.
            for (Integer missingPosition : missingPositions) {
                notifyItemChanged(missingPosition);
            }

            if (changed != null && changed.size() > 0) {
                for (Integer aChanged : changed) {
                    int itemIndex = result.page * getPageSize() + aChanged;
                    // Skips rows already redrawn as placeholders.
                    if (!missingPositions.contains(itemIndex)) {
                        notifyItemChanged(itemIndex);
                    }
                }

                changed.clear();
            }
        }
        missingPositions.clear();

        onPageItemsChanged(result.totalCount, result.events);

        // Show the empty text when the list has no items
        if (getEmptyView() != null) {
            // The empty text shows only when count is 0 and the subclass gives a non-zero
            // resource; listeners then get a key built from tag and the list id.
            if (count == 0 && getEmptyTextResId() != 0) {
                getEmptyView().setText(getEmptyTextResId());
                getEmptyView().setVisibility(View.VISIBLE);
                EpgManager.getDefaultInstance().notifyListeners("CLEAR_LIST_CACHE", (Object) (tag + "_" + getListId()));
            } else {
                getEmptyView().setVisibility(View.GONE);
            }
        }

        // Releasing both locks here allows the next getEventAtPosition or refresh to start a load.
        refreshTask = null;
        BaseEventAdapter.this.pageLoading = false;
        if (callbacks != null) {
            callbacks.updateRefreshState(getListView());
        }

    }

    public boolean sameEvent(EpgEvent event1, EpgEvent event2) {
        return event1 == null && event2 == null;
    }

    /**
     * Runs on the background thread. It reuses the kept cursor or queries a new one, takes the
     * total from the cursor's row count, skips to this page and reads up to pageSize rows. Errors
     * are logged and whatever rows were read are returned. The cursor is then kept or closed as
     * keepCursorOpen decides.
     */
    public PageResult loadPage(int page, int pageSize, ServiceGroup bouquet, Service2 service) {
        final PageResult result = new PageResult();
        List<EpgEvent> localEvents = new ArrayList<>();
        Cursor localCursor = cursor;
        if (localCursor == null || localCursor.isClosed()) {
            localCursor = queryCursor();
        }
        try {
            result.totalCount = localCursor.getCount();
            final ItemMarker colMap = createColumnMap(localCursor);
            localCursor.moveToFirst();

            if (page > 0) {
                // Example: page 2 with size 30 moves 60 rows from the first row. Moving past the
                // end leaves isAfterLast true, so the page comes back empty.
                localCursor.move(pageSize * page);
            }

            List<String> serviceRefs = new ArrayList<>();
            String storedBouquet = null;
            while (!localCursor.isAfterLast() && localEvents.size() < pageSize) {
                EpgEvent event = readEvent(localCursor, colMap);
                // assign bouquet url
                if (event.isLive()) {
                    // A live row's URL is passed to the next non-live row as pendingUrl and then
                    // dropped. Example: rows L, A, B give A the URL of L, and B gets nothing. It
                    // does not carry across pages, since each load starts with null.
                    storedBouquet = event.getEventUrl();
                } else {
                    if (storedBouquet != null) {
                        event.pendingUrl = storedBouquet;
                        storedBouquet = null;
                    }

                    // Collects distinct service references of non-live rows only, for the picon
                    // preload below.
                    if (!serviceRefs.contains(event.getServiceRef())) {
                        serviceRefs.add(event.getServiceRef());
                    }
                }

                localEvents.add(event);

                localCursor.moveToNext();
            }

            if (shouldCachePicons())
                EpgManager.getInstance(context).loadPicons(serviceRefs);
        } catch (Exception ex) {
            EpgManager.logError("Exception in getPagedItemsFromCursor", ex);
        } finally {
            if (!keepCursorOpen()) {
                localCursor.close();
                cursor = null;
            } else {
                cursor = localCursor;
            }
        }

        result.events = localEvents;
        result.page = page;
        return result;
    }

    /**
     * One load's output: the page number, its events and the cursor's total row count.
     */
    public static class PageResult {
        public List<EpgEvent> events;
        public int totalCount;
        public int page;
    }
}
