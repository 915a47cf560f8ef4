/*
 * Lists timers from a database cursor in a RecyclerView. queryCursor picks the cursor by mode: one
 * selected timer, a text search, or the finished, default or disabled tab matched against
 * listType, and publishes the row count through notifyListeners. createColumnMap resolves column
 * indexes once per cursor, and readEvent uses them to turn each row into an EpgEvent.
 * onBindViewHolder fills each row with the title, date and time text, a day separator, timer,
 * picon and movie buttons, and a progress bar measured against lastRefresh. In single-timer mode
 * the timer button instead queues a task that disables the timer.
 */
package app.listeners2;

import app.database.EpgDatabase;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.ItemMarker;
import app.epg.list.MagazineCallbacks;
import app.epg.list.ViewClickListener;
import app.epg.list.ViewLongClickListener;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.searchrequest.EpgSearchAdapter;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.TimerChangedAction;

import de.zenrotec.dreamepg.free.R;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

public class TimerAdapter extends BaseEventAdapter<TimerAdapter.EventViewHolder> implements MagazineCallbacks {

    /**
     * Static, so every TimerAdapter shares one value; setDayOffset writes it, and only the search
     * query reads it, as its last argument.
     */
    public static int cursorLimit;
    /**
     * keepCursorOpen returns the negation of this flag.
     */
    public final boolean hideFinished;
    /**
     * Non-null switches queryCursor to search mode and picks the search empty text; showMessage
     * overwrites it.
     */
    public String searchText = null;
    /**
     * Reference time for row progress bars; set at construction and again in scrollToPosition.
     */
    public Date lastRefresh;
    public boolean searchAggressive;
    public boolean hidePast;
    public boolean showChannelName;
    /**
     * Non-null means single-timer mode: the query returns only rows for this timer, row click
     * listeners are not installed, bindPicon gets size -1, and the timer button becomes a disable
     * button.
     */
    public EpgEvent selectedTimer;
    public final Context context9;
    public final int itemLayout;
    /**
     * The RecyclerView's id, or 0 without one; queryCursor compares it with the tab indexes, and
     * day separators appear only when it is positive.
     */
    public final int listType;
    public final Integer piconSize;
    public int filterType;

    /**
     * The refresh call comes last, after every field that queryCursor and onBindViewHolder read
     * has been assigned.
     */
    public TimerAdapter(Context context, int listItem, Activity act, DreamFragment callbacks, RecyclerView recyclerView, String eventName, EpgEvent selectedTimer, boolean aggressiveSearch, boolean hidePast, String tag, int filterType, DiffUtil.ItemCallback<EpgEvent> itemCallback, boolean isVisible, boolean hideFinished, BasePagerAdapter pagerAdapter, int category) {
        super(act, callbacks, recyclerView, itemCallback, pagerAdapter, category);
        this.filterType = filterType;
        this.itemLayout = listItem;
        this.tag = tag;
        this.searchText = eventName;
        this.listType = recyclerView != null ? recyclerView.getId() : 0;
        this.selectedTimer = selectedTimer;
        this.searchAggressive = aggressiveSearch;
        this.hidePast = hidePast;
        this.context9 = context;
        this.hideFinished = hideFinished;

        EpgManager.getInstance(context).getThemeAttrColor(R.attr.color_text_title);
        EpgManager.getInstance(context).getThemeAttrColor(R.attr.color_text_title_disabled);

        lastRefresh = new Date();

        // Profile-specific picon size, default 0; bindPicon receives it only outside single-timer
        // mode.
        piconSize = Preferences.getInstance(context).getProfileInt("picon_size", 0);

        Preferences preferences = Preferences.getInstance(context);
        // toProfileKey makes the channel-name switch per profile; it defaults to false.
        String name = preferences.toProfileKey("show_channel_name");
        showChannelName = preferences.getPrefs().getBoolean(name, false);

        refreshAtFirstVisible(null, null, isVisible);
    }

    /**
     * col must be the EventColumns built by createColumnMap, or the cast throws. Several timer
     * columns land in EpgEvent fields with other names: justplay goes to channelNo, disabled to
     * resume, afterevent to ageLimit, repeated to duration and movie to position, and
     * onBindViewHolder reads them under those names.
     */
    @Override
    public EpgEvent readEvent(Cursor cursor, ItemMarker col) {
        EpgEvent att = new EpgEvent();
        EventColumns c = (EventColumns) col;

        att.setChannelNumber(cursor.getInt(c.idColumn));
        att.setName(cursor.getString(c.titleColumn));

        att.setShortName(cursor.getString(c.descriptionColumn));
        att.setSubtitle(cursor.getString(c.descExtendedColumn));

        att.nextItem = null;

        att.setEventUrl(cursor.getString(c.serviceNameColumn));

        att.setServiceRef(cursor.getString(c.serviceRefColumn));

        // A ParseException leaves the times unset; if the start fails to parse, the end is never
        // tried, since both share one try block.
        try {
            Date startTime = parseDate(cursor.getString(c.startColumn));
            att.setStartTime(startTime);
            Date endTime = parseDate(cursor.getString(c.endColumn));
            att.setEndTime(endTime);
        } catch (ParseException e) {
        }

        att.setDurationMinutes(cursor.getString(c.durationColumn));
        att.setStreamUrl(cursor.getString(c.locationColumn));
        att.genre = cursor.getString(c.tagsColumn);
        att.title = cursor.getString(c.eitColumn);
        att.quality = cursor.getString(c.eitColumn);
        att.channelNo = cursor.getString(c.justPlayColumn);
        att.pin = cursor.getString(c.alwaysZapColumn);
        att.ageLimit = cursor.getString(c.afterEventColumn);
        att.duration = cursor.getString(c.repeatedColumn);
        att.resume = cursor.getString(c.disabledColumn);
        // Only the exact string "1" sets live; null or any other value gives false.
        String vps = cursor.getString(c.vpsColumn);
        if ("1".equals(vps))
            att.live = true;
        else
            att.live = false;
        // onBindViewHolder treats position 1 as a movie when showMovie is on.
        att.position = cursor.getInt(c.movieColumn);
        return att;
    }

    @Override
    public void setDayOffset(int page) {
        cursorLimit = page;
    }

    @Override
    public String getTitle() {
        return context9.getString(R.string.prev_event_timer);
    }

    @Override
    public String getSubtitle() {
        return context9.getString(R.string.next_event_timer);
    }

    @Override
    public boolean keepCursorOpen() {
        return !hideFinished;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        EventViewHolder evHolder = ((EventViewHolder) viewHolder);
        // A hidden event takes the early return below, so none of the binding steps that follow
        // run for it.
        EpgEvent o = (EpgEvent) getEventAtPosition(i, true);

        // The early return clears texts, progress, picon and the click listeners. Buttons and the
        // day separator keep what the recycled holder last had.
        if (o.hidden) {
            evHolder.titleOf(evHolder).setText("");
            evHolder.timeOf(evHolder).setText("");
            evHolder.afterLabelOf(evHolder).setText("");
            evHolder.progressBarOf(evHolder).setProgress(0);
            evHolder.logoImageOf(evHolder).setVisibility(View.GONE);
            evHolder.logoButtonOf(evHolder).setVisibility(View.GONE);
            evHolder.channelNameOf(evHolder).setVisibility(View.GONE);
            evHolder.itemView.setOnClickListener(null);
            evHolder.itemView.setOnLongClickListener(null);
            return;
        }

        // on click
        if (selectedTimer == null) {
            o.recording = true;
            viewHolder.itemView.setOnClickListener(new ViewClickListener(this, false, viewHolder.itemView, o));
            viewHolder.itemView.setOnLongClickListener(new ViewLongClickListener(this, viewHolder.itemView, o));
        }

        // Text sizes are only set when a large size is configured; otherwise the holder keeps
        // whatever sizes it already had.
        if (getPiconSizeLarge() != -1) {
            evHolder.titleOf(evHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeLarge());
            evHolder.afterLabelOf(evHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeSmall());
            evHolder.timeOf(evHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeSmall());
        }
        updateRowBackground(viewHolder.itemView, o);

        applyBackground(evHolder.leftLayoutOf(evHolder));

        String name = o.getDisplayName();
        evHolder.titleOf(evHolder).setText(name != null ? name : "");

        boolean current = false;
        try {
            Date startDate;
            Date endDate;
            startDate = o.startTime;
            endDate = o.endTime;

            Date startDatePrev = null;
            // Start of the previous row, used to decide whether this row begins a new day; it
            // stays null for the first row.
            if (i > 0 && count > i - 1)
                startDatePrev = getEventAt(i - 1).startTime;

            if (evHolder.daySeparatorOf(evHolder) != null) {
                // Date.getDate() is the day of the month, so 23:30 on the 5th followed by 00:15 on
                // the 6th shows a separator, while two rows on the same day do not.
                if (listType > 0 && (startDatePrev == null || startDatePrev.getDate() != startDate.getDate())) {
                    int textDayColor = 0;
                    // The separator text colour changes only when a picon background colour is set
                    // and piconBackground is 2; otherwise it keeps its previous colour.
                    if (getPiconBackgroundColor() != 0) {
                        if (piconBackground == 2)
                            textDayColor = actionbarTextColor;
                    }
                    if (textDayColor != 0)
                        evHolder.daySeparatorOf(evHolder).setTextColor(piconBackground == 2 ? actionbarTextColor : 0);
                    evHolder.daySeparatorOf(evHolder).setText(EpgManager.getInstance(context9).formatDate(startDate, true, true, false, false, false));

                    evHolder.daySeparatorOf(evHolder).setVisibility(View.VISIBLE);
                } else
                    evHolder.daySeparatorOf(evHolder).setVisibility(View.GONE);
            }

            // The " VPS" suffix is driven by isRepeating(), not by the vps column read into live.
            String duration = o.isRepeating() ? " VPS" : "";
            // The text is the formatted date, the start time, " - ", the end time, the oclock
            // string and the optional suffix, all from the same two dates.
            evHolder.timeOf(evHolder).setText(EpgManager.getInstance(context9).formatDate(startDate, false) + " " + EpgDatabase.localTimeFormat().format(startDate) + " - " + EpgDatabase.localTimeFormat().format(endDate) + " " + context9.getString(R.string.oclock) + duration);

            Date recentDate = EpgManager.getRecentDate();
            // A row counts as current only when the recent date lies strictly between start and
            // end; a timer starting exactly now is not current.
            if (startDate.getTime() < recentDate.getTime() && endDate.getTime() > recentDate.getTime())
                current = true;
        } catch (Exception e) {
            // Any failure above, such as a missing date, shows the unknown text and leaves current
            // false.
            evHolder.timeOf(evHolder).setText(R.string.unknown);
        }

        // Computed before the timer button, which needs it; moviePosition below repeats the same
        // test for the movie button.
        boolean movie = (showMovie && (o.position == 1));

        boolean finishedImageShown = false;
        boolean disabled = false;
        String desc;

        if (evHolder.timerButtonOf(evHolder) != null) {
            // The timer is looked up again so its disabled flag and startOffset drive the button,
            // rather than the row's own fields.
            TimerItem timerEvent = EpgManager.getInstance(context).findTimerForEvent(o);
            if (timerEvent != null && timerEvent.isDisabled())
                disabled = true;

            // The button is hidden only for a row that is not current, whose timer has no
            // startOffset of 1, is not disabled, and that is shown without search text. In every
            // other case bindTimerButton decides, and a true result marks finishedImageShown.
            if (!current && (timerEvent == null || timerEvent.startOffset != 1) && (timerEvent == null || !timerEvent.isDisabled())) {
                if (searchText != null && searchText.length() > 0) {
                    if (bindTimerButton(evHolder.timerButtonOf(evHolder), o, null, movie))
                        finishedImageShown = true;
                } else
                    evHolder.timerButtonOf(evHolder).setVisibility(View.GONE);
            } else {
                if (bindTimerButton(evHolder.timerButtonOf(evHolder), o, null, movie))
                    finishedImageShown = true;
            }
        }

        // display picon in all cases, as it can differ in display mode
        bindPicon(o.getServiceRef(), o.getEventUrl(), evHolder.logoImageOf(evHolder), evHolder.logoButtonOf(evHolder), i, selectedTimer == null && !hidePast, o, false, evHolder.channelNameOf(evHolder), false, showChannelName, selectedTimer == null ? piconSize : -1, largeLayout);

        int moviePosition = (showMovie && (o.position == 1)) ? 1 : 0;

        bindMovieButton(evHolder.movieButtonOf(evHolder), moviePosition == 1 ? true : false, o);

        // The placeholder is the inverse of the timer image: shown when no image was bound, hidden
        // when one was.
        if (evHolder.placeHolderOf(evHolder) != null) {
            if (finishedImageShown)
                evHolder.placeHolderOf(evHolder).setVisibility(View.GONE);
            else
                evHolder.placeHolderOf(evHolder).setVisibility(View.VISIBLE);
        }

        if (evHolder.progressBarOf(evHolder) != null) {
            // The bar appears only when the timer image was bound, the justplay value held in
            // channelNo is not "1", and the timer is not disabled.
            if (finishedImageShown && !"1".equals(o.channelNo) && !disabled) {
                try {
                    // Integer division. A durationSeconds of 5400 gives a max of 90, and 30 minutes
                    // after start the progress is 30. Progress is measured against lastRefresh, so
                    // it only moves when lastRefresh is reset.
                    String maxMinutes = "" + (o.durationSeconds / 60);
                    evHolder.progressBarOf(evHolder).setMax(Integer.parseInt(maxMinutes));
                    Date sdate = o.startTime;
                    int minutes = minutesBetween(sdate, lastRefresh);
                    evHolder.progressBarOf(evHolder).setProgress(minutes);
                    evHolder.progressBarOf(evHolder).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    evHolder.progressBarOf(evHolder).setVisibility(View.GONE);
                }
            } else
                evHolder.progressBarOf(evHolder).setVisibility(View.GONE);
        }

        // show disable button when a single timer is shown
        if (selectedTimer != null && evHolder.timerButtonOf(evHolder) != null) {
            // Sets resume, which holds the disabled column, to "1" on the row's event and queues a
            // TimerChangedAction; the random UUID gives every click a distinct task name.
            evHolder.timerButtonOf(evHolder).setOnClickListener(v -> {
                EpgEvent e = o;
                e.resume = "1";
                TaskManager.getInstance(DreamFragment.mainActivity).addTask(new TimerChangedAction("Disable timer " + UUID.randomUUID().toString(), BaseTask.TaskPriority.NORMAL_BEFORE, e, e, true, false));
            });
            // Forces the button visible and the placeholder hidden, overriding the choices made
            // above for this mode.
            evHolder.timerButtonOf(evHolder).setVisibility(View.VISIBLE);

            if (evHolder.placeHolderOf(evHolder) != null)
                evHolder.placeHolderOf(evHolder).setVisibility(View.GONE);
        }

        // Description from short name and subtitle, limited to 200; an empty or null result falls
        // back to the no-description text.
        desc = EpgManager.formatText(o.shortName, o.subtitle, 200, false);
        if (desc == null || desc.length() == 0)
            desc = DreamFragment.mainActivity.getResources().getString(R.string.timer_no_desc);
        evHolder.afterLabelOf(evHolder).setText(desc);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates the layout id given to the constructor without attaching it, as RecyclerView
        // attaches the view itself.
        return new EventViewHolder(LayoutInflater.from(context).inflate(itemLayout, viewGroup, false));
    }

    @Override
    public int getEmptyTextResId() {
        // Only null counts as no search here, so an empty searchText still gives the search empty
        // text, while onBindViewHolder treats an empty string as no search.
        if (searchText != null)
            return R.string.no_timer_search;
        else
            return R.string.no_timer_empty;
    }

    @Override
    public Cursor queryCursor() {
        // Checks in order: selected timer, then search text, then tab. If listType matches no tab,
        // or any step throws, the method returns null or the cursor obtained so far, and errors
        // are only logged.
        Cursor helper = null;

        try {
            if (selectedTimer != null) {
                // The timer list is updated before the single-timer query so that query reads
                // current data.
                EpgManager.getInstance(context).updateTimerList(false, false);
                helper = EpgManager.getInstance(context).database.getTimerCursorForEvent(selectedTimer);
            } else if (searchText != null) {
                helper = EpgManager.getInstance(context).database.searchTimers(searchText, searchAggressive, EpgSearchAdapter.filterMovies, EpgSearchAdapter.filterHighlight, cursorLimit);
                // If searchTimers returned null, getCount throws, the catch logs it and null is
                // returned.
                EpgManager.getInstance(context).notifyListeners("TIMER_COUNT_SEARCH", helper.getCount());
            } else {
                if (listType == TimerPagerAdapter.getTabIndex(TimerPagerAdapter.TimerTab.TIMER_FINISHED)) {
                    helper = EpgManager.getInstance(context).database.getFinishedTimersCursor(filterType);
                    EpgManager.getInstance(context).notifyListeners("TIMER_COUNT_FINISHED", helper.getCount());
                } else if (listType == TimerPagerAdapter.getTabIndex(TimerPagerAdapter.TimerTab.TIMER_DEFAULT)) {
                    helper = EpgManager.getInstance(context).database.getTimersCursor(filterType);
                    EpgManager.getInstance(context).notifyListeners("TIMER_COUNT_TIMER", helper.getCount());
                } else if (listType == TimerPagerAdapter.getTabIndex(TimerPagerAdapter.TimerTab.TIMER_DISABLED)) {
                    helper = EpgManager.getInstance(context).database.getDisabledTimersCursor(filterType);
                    EpgManager.getInstance(context).notifyListeners("TIMER_COUNT_DISABLED", helper.getCount());
                }
            }
        } catch (Exception e) {
            EpgManager.logError("Error in timer", e);
        }
        return helper;
    }

    @Override
    public ItemMarker createColumnMap(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so every
        // query path must return all 19 columns mapped here.
        EventColumns allColumns = new EventColumns();
        allColumns.idColumn = cursor.getColumnIndexOrThrow("_id");
        allColumns.titleColumn = cursor.getColumnIndexOrThrow("title");
        allColumns.startColumn = cursor.getColumnIndexOrThrow("start");
        allColumns.endColumn = cursor.getColumnIndexOrThrow("end");
        allColumns.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        allColumns.durationColumn = cursor.getColumnIndexOrThrow("duration");
        allColumns.serviceNameColumn = cursor.getColumnIndexOrThrow("servicename");
        allColumns.descriptionColumn = cursor.getColumnIndexOrThrow("description");

        allColumns.descExtendedColumn = cursor.getColumnIndexOrThrow("description_extended");
        allColumns.locationColumn = cursor.getColumnIndexOrThrow("location");
        allColumns.tagsColumn = cursor.getColumnIndexOrThrow("tags");
        allColumns.eitColumn = cursor.getColumnIndexOrThrow("eit");
        allColumns.justPlayColumn = cursor.getColumnIndexOrThrow("justplay");
        allColumns.alwaysZapColumn = cursor.getColumnIndexOrThrow("alwayszap");
        allColumns.afterEventColumn = cursor.getColumnIndexOrThrow("afterevent");
        allColumns.repeatedColumn = cursor.getColumnIndexOrThrow("repeated");
        allColumns.disabledColumn = cursor.getColumnIndexOrThrow("disabled");
        allColumns.movieColumn = cursor.getColumnIndexOrThrow("movie");
        allColumns.vpsColumn = cursor.getColumnIndexOrThrow("vps");
        return allColumns;
    }

    @Override
    public void scrollToPosition(int index) {
        // The scroll position is saved under tag, then lastRefresh is reset before the refresh so
        // progress bars are measured against the current time.
        super.scrollToPosition(index);
        if (callbacks != null)
            callbacks.saveScrollPosition(recyclerView, tag);

        lastRefresh = new Date();
        refreshAtFirstVisible(null, null, false);
    }

    @Override
    public void showMessage(String empty) {
        // Stores the argument as the search text, which changes the mode of the next query and the
        // empty-list text.
        searchText = empty;
    }

    @Override
    public boolean sameEvent(EpgEvent oldEvent, EpgEvent newEvent) {

        // Two events also count as the same when their display names match (and are non-null) and
        // start and end seconds are equal; two "News" rows from 20:00 to 20:15 with different ids
        // are thus one item.
        return super.sameEvent(oldEvent, newEvent) ||
                (oldEvent.getDisplayName() != null && oldEvent.getDisplayName().equals(newEvent.getDisplayName()) &&
                        oldEvent.getStartSeconds() == newEvent.getStartSeconds() &&
                        oldEvent.getEndSeconds() == newEvent.getEndSeconds());
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_actionbar_timer;
    }

    @Override
    public boolean isSelectionMode() {
        // Always true for timer lists.
        return true;
    }

    /**
     * Looks up every row view once. findViewById gives null for ids missing from the inflated
     * layout, which is why onBindViewHolder null-checks the day separator, timer button,
     * placeholder and progress bar. Each accessor returns the field of the holder passed in, not
     * of this one.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView timeView;
        public final ImageButton logoImage;
        public final Button logoButton;
        public final TextView channelNameView;
        public final ProgressBar progressBar;
        public final TextView afterLabel;
        public final ImageButton movieButton;
        public final ImageButton timerButton;
        public final View placeHolder;
        public final TextView daySeparator;
        public final LinearLayout leftLayout;

        public EventViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.eventNameLabel);
            timeView = (TextView) itemView.findViewById(R.id.eventTimeLabel);
            afterLabel = (TextView) itemView.findViewById(R.id.eventAfterlabel);
            logoImage = (ImageButton) itemView.findViewById(R.id.imageButtonLogo);
            timerButton = (ImageButton) itemView.findViewById(R.id.imageButtonTimer);
            logoButton = (Button) itemView.findViewById(R.id.buttonLogo);
            movieButton = (ImageButton) itemView.findViewById(R.id.imageButtonMovieMini);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.layoutLeft);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarEvent);
            placeHolder = itemView.findViewById(R.id.placeHolderView);
            daySeparator = (TextView) itemView.findViewById(R.id.dayseparator);
            channelNameView = (TextView) itemView.findViewById(R.id.channelName);
        }

        public TextView titleOf(EventViewHolder holder) {
            return holder.titleView;
        }

        public TextView timeOf(EventViewHolder holder) {
            return holder.timeView;
        }

        public ImageButton movieButtonOf(EventViewHolder holder) {
            return holder.movieButton;
        }

        public View placeHolderOf(EventViewHolder holder) {
            return holder.placeHolder;
        }

        public TextView afterLabelOf(EventViewHolder holder) {
            return holder.afterLabel;
        }

        public ProgressBar progressBarOf(EventViewHolder holder) {
            return holder.progressBar;
        }

        public ImageButton logoImageOf(EventViewHolder holder) {
            return holder.logoImage;
        }

        public Button logoButtonOf(EventViewHolder holder) {
            return holder.logoButton;
        }

        public TextView channelNameOf(EventViewHolder holder) {
            return holder.channelNameView;
        }

        public LinearLayout leftLayoutOf(EventViewHolder holder) {
            return holder.leftLayout;
        }

        public TextView daySeparatorOf(EventViewHolder holder) {
            return holder.daySeparator;
        }

        public ImageButton timerButtonOf(EventViewHolder holder) {
            return holder.timerButton;
        }
    }

    /**
     * Column indexes built once per cursor by createColumnMap and read back by readEvent through
     * the ItemMarker it receives.
     */
    public class EventColumns implements ItemMarker {
        public int idColumn;
        public int titleColumn;
        public int startColumn;
        public int endColumn;
        public int serviceRefColumn;
        public int durationColumn;
        public int serviceNameColumn;
        public int descriptionColumn;
        public int descExtendedColumn;
        public int movieColumn;
        public int locationColumn;
        public int tagsColumn;
        public int eitColumn;
        public int justPlayColumn;
        public int alwaysZapColumn;
        public int afterEventColumn;
        public int repeatedColumn;
        public int disabledColumn;
        public int vpsColumn;
    }
}
