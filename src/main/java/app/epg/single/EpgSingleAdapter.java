/*
 * Builds the rows of a single-service or bouquet EPG list from a database cursor. The layout and
 * sort order depend on the view mode held in EpgSingleFragment.lastPosition. createColumnMap
 * resolves the column indexes once per cursor, and readEvent reuses them to turn each row into an
 * EpgEvent. queryCursor turns the mode into sort flags for the database query. onBindViewHolder
 * fills an EventViewHolder: it decides day and genre headers from the previous loaded row and
 * draws progress bars against the shared currentTime snapshot. Rows whose span covers the prime
 * time taken from preferences are highlighted.
 */
package app.epg.single;

import app.database.EpgDatabase;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.listeners.Preferences;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.ItemMarker;
import app.epg.list.MagazineCallbacks;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.DataUpdateTask;
import app.tasks.TaskManager;
import de.zenrotec.dreamepg.free.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class EpgSingleAdapter extends BaseEventAdapter<EpgSingleAdapter.EventViewHolder> implements MagazineCallbacks {

    public final Service2 service;
    public final ServiceGroup source;
    public final Context context5;
    public final String noDescription;
    /**
     * Minutes after local midnight; the default 20 * 60 + 15 = 1215 means 20:15 and is replaced in
     * the constructor when a prime time preference is stored.
     */
    public int primeTimeMinutes = 20 * 60 + 15;
    public final int itemLayout;
    /**
     * The constructor overwrites this initial value with the localized suffix, so the single space
     * is never what rows see.
     */
    public String timeSuffix = " ";
    public boolean showProgress;
    /**
     * Snapshot of "now" used for all progress bars; it is not refreshed per bind, only in the
     * constructor and in scrollToPosition.
     */
    public Date currentTime;
    /**
     * Progress bar width for the large layout, leaving 150dp for the left table; fullWidth is used
     * when the layout has no left table.
     */
    public final int reducedWidth;
    public final int fullWidth;


    public EpgSingleAdapter(Context context, int itemLayout, @NonNull final Activity callbacks, @Nullable final Service2 service, @Nullable final ServiceGroup source,
    @Nullable final DreamFragment dc, final @Nullable RecyclerView recyclerView, final boolean isParent, final String tag, @NonNull final DiffUtil.ItemCallback<EpgEvent> itemCallback, final boolean showHiddenMedia,
						final @Nullable BasePagerAdapter parentAdapter, final int viewId) {
        super(callbacks, dc, recyclerView, itemCallback, parentAdapter, viewId);
        String message = "SingleRecylerViewAdapter created " + (recyclerView != null ? recyclerView.getId() : "") + "/ " + isParent;
        this.tag = tag;
        this.service = service;
        this.source = source;
        this.context5 = context;
        this.itemLayout = itemLayout;

        // A non-empty suffix gets a trailing space (for example "h" becomes "h "); an empty string
        // stays empty.
        this.timeSuffix = context.getString(R.string.oclock);
        if (timeSuffix.length() != 0) {
            this.timeSuffix = timeSuffix + " ";
        }

        noDescription = context.getString(R.string.no_desc);

        Preferences prefs = Preferences.getInstance(context);
        // Progress bars are on unless the profile preference turns them off.
        this.showProgress = prefs.getPrefs().getBoolean(prefs.toProfileKey("check_show_progress"), true);

        currentTime = new Date();
        Preferences preferences = Preferences.getInstance(context);
        // The preference holds epoch milliseconds and only its local hour and minute are kept; for
        // example a stored instant at 21:30 local time gives 1290. A value of 0 or below keeps
        // 20:15.
        final long primetTimeUTC = preferences.getPrefs().getLong(preferences.toProfileKey("prime_time"), 0);
        if (primetTimeUTC > 0) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(primetTimeUTC);
            primeTimeMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        }

        reducedWidth = EpgManager.getDefaultInstance().getScreenWidth() - EpgManager.dpToPx(150);
        fullWidth = EpgManager.getDefaultInstance().getScreenWidth();

        // A parent adapter starts loading at once, with no group or service override.
        if (isParent) {
            refreshAtFirstVisible((ServiceGroup) null, (Service2) null, showHiddenMedia);
        }
    }


    /**
     * Turns one cursor row into an EpgEvent, using the index map built by createColumnMap, which
     * must be an EventColumns or the cast fails. Fields are filled from the columns exactly as
     * paired below, even where column and field names differ.
     */
    @Override
    public EpgEvent readEvent(final Cursor cursor, final ItemMarker map) {

        EpgEvent event = new EpgEvent();

        EventColumns columns = (EventColumns) map;
        event.setChannelNumber(cursor.getInt(columns.id));
        event.ref = cursor.getString(columns.currentTimeColumn);
        event.setName(cursor.getString(columns.title));
        event.setShortName(cursor.getString(columns.description));
        event.setSubtitle(cursor.getString(columns.descriptionExtended));

        event.title = cursor.getString(columns.eventId);
        event.nextItem = null;
        event.position = cursor.getInt(columns.movieColumn);
        event.priority = cursor.getInt(columns.timerColumn);
        event.rating = cursor.getInt(columns.genreColumn);
        // Service name and reference are stamped onto the event only when this adapter shows one
        // service.
        if (service != null) {
            event.setEventUrl(service.serviceName);
            event.setServiceRef(service.getServiceRef());
        }

        // An unparseable start or end is ignored and that time is left unset; binding and
        // highlighting check for null times.
        try {
            event.setStartTime(parseDate(cursor.getString(columns.start)));
        } catch (ParseException e) {
            // do nothing
        }

        event.setDurationMinutes(cursor.getString(columns.duration));

        try {
            event.setEndTime(parseDate(cursor.getString(columns.end)));
        } catch (ParseException e) {
            // do nothing
        }

        return event;
    }

    /**
     * Resolves every column index once per cursor. getColumnIndexOrThrow throws when a column is
     * missing, so serviceref and servicename must be present even though their indexes are not
     * kept.
     */
    @Override
    public ItemMarker createColumnMap(final Cursor cursor) {
        EventColumns columns = new EventColumns();
        columns.id = cursor.getColumnIndexOrThrow("_id");
        columns.title = cursor.getColumnIndexOrThrow("title");
        columns.start = cursor.getColumnIndexOrThrow("start");
        columns.end = cursor.getColumnIndexOrThrow("end");
        cursor.getColumnIndexOrThrow("serviceref");
        columns.duration = cursor.getColumnIndexOrThrow("duration");
        cursor.getColumnIndexOrThrow("servicename");
        columns.description = cursor.getColumnIndexOrThrow("description");
        columns.descriptionExtended = cursor.getColumnIndexOrThrow("description_extended");
        columns.currentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
        columns.eventId = cursor.getColumnIndexOrThrow("eventid");
        columns.movieColumn = cursor.getColumnIndexOrThrow("movie");
        columns.timerColumn = cursor.getColumnIndexOrThrow("timer");
        columns.genreColumn = cursor.getColumnIndexOrThrow("genre");
        return columns;
    }

    /**
     * Returns the prime-time drawable only in mode 0, otherwise null. With prime time 20:15
     * (1215): 20:00–21:45 starts at 1200 ≤ 1215 and ends at 1305 > 1215, so it is highlighted.
     * 19:00–01:00 ends at 60, but its end hour 1 is below its start hour 19, so it is highlighted.
     * 21:00–23:00 starts after 1215 and is not.
     */
    @Override
    public Drawable getRowBackground(EpgEvent event) {
        if (event != null) {


            Date startTime = event.startTime;
            Date endTime = event.endTime;

            // highlight prime time
            boolean primeTimeEvent =
                    startTime != null
                            && endTime != null
                            && minutesOfDay(startTime) <= primeTimeMinutes // event starts before or at prime time
                            && (minutesOfDay(endTime) > primeTimeMinutes || endTime.getHours() < startTime.getHours());// event ends after prime time or past midnight

            if (primeTimeEvent && EpgSingleFragment.lastPosition == 0) {
                return EpgManager.getInstance((Context) DreamFragment.mainActivity).getThemeDrawable(R.attr.list_prime);
            }
        }
        return null;
    }

    @Override
    public String getSubtitle() {
        return context5.getString(R.string.next_event_epg);
    }

    @Override
    public ServiceGroup getBouquet() {
        return source;
    }

    /**
     * A row crosses into a new day when its start and end fall on different weekdays or it ends
     * exactly at 00:00 (e.g. 23:15–00:00).
     */
    static boolean crossesDay(Date start, Date end) {
        return start.getDay() != end.getDay() || (end.getHours() == 0 && end.getMinutes() == 0);
    }

    /**
     * The loaded event of the row above position, or null. Day and genre headers are decided from
     * it, so they do not depend on the order in which rows are bound.
     */
    private EpgEvent previousEvent(int position) {
        EpgEvent previous = position > 0 ? getEventAtPosition(position - 1, false) : null;
        return previous != null && !previous.hidden ? previous : null;
    }

    /**
     * Rows are recycled, so every branch resets the visibility and text it changed; otherwise
     * state from an earlier event would show on this row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final EventViewHolder eventHolder = (EventViewHolder) holder;

        EpgEvent event = getEventAtPosition(position, true);

        // A hidden event blanks whatever views the layout has and returns early, without binding
        // listeners or updating the row background.
        if (event.hidden) {
            if (eventHolder.eventNameLabel != null) {
                eventHolder.eventNameLabel.setText("");
            }
            if (eventHolder.timeLabel != null) {
                eventHolder.timeLabel.setText("");
            }
            if (eventHolder.dateLabel != null) {
                eventHolder.dateLabel.setText("");
            }
            if (eventHolder.dayLabel != null) {
                eventHolder.dayLabel.setText("");
            }
            if (eventHolder.detailsLabel != null) {
                eventHolder.detailsLabel.setText("");
            }
            if (eventHolder.progressBar != null) {
                eventHolder.progressBar.setVisibility(View.GONE);
            }
            if (eventHolder.movieMiniButton != null) {
                eventHolder.movieMiniButton.setVisibility(View.GONE);
            }
            return;
        }

        // -1 means no text-size override; otherwise both labels get the configured sp sizes.
        if (getPiconSizeLarge() != -1) {
            eventHolder.eventNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeLarge());
            eventHolder.detailsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeSmall());
        }

        // The small layout is recognized by its lack of the left table; several large-only views
        // are then null.
        boolean smallLayout = (eventHolder.leftTable == null);

        String text = event.getDisplayName();
        if (text == null) {
            text = "";
        }

        // "*****" marks a placeholder row with no EPG data; it shows a waiting text and a refresh
        // button for the channel that matches the event's service reference.
        if ("*****".equals(text)) {
            eventHolder.dateLabel.setText("");
            if (eventHolder.timeLabel != null) {
                eventHolder.timeLabel.setText("");
            }
			eventHolder.detailsLabel.setText(R.string.waiting_on_update);
            eventHolder.movieMiniButton.setVisibility(GONE);
            eventHolder.eventNameLabel.setText(R.string.no_epg_data_dummy);

            String serviceRref = event.getServiceRef();

            bindRefreshButton(eventHolder.timerButton, holder.itemView, DreamFragment.mainActivity, EpgManager.getInstance(context).findChannel(serviceRref));
        } else {

            // Mode 3 hides the left table (large) or the date label (small); mode 4 hides the left
            // table in the large layout only; other modes show them again.
            if (EpgSingleFragment.lastPosition == 3) {
                if (!smallLayout) {
                    eventHolder.leftTable.setVisibility(GONE);
                } else {
                    eventHolder.dateLabel.setVisibility(GONE);
                }
            } else if (!smallLayout) {
                eventHolder.leftTable.setVisibility(EpgSingleFragment.lastPosition == 4 ? GONE : VISIBLE);
            } else {
                eventHolder.dateLabel.setVisibility(VISIBLE);
            }

            eventHolder.eventNameLabel.setText(text);


            // The small layout has room for a longer description: 1500 characters against 300.
            int maxLength = 300;
            if (smallLayout) {
                maxLength = 1500;
            }
            String desc = EpgManager.formatText(event.shortName, event.subtitle, maxLength, false);

            if (desc.length() == 0) {
                desc = noDescription;
            }

            // Without a single service the details line shows the event URL instead of the
            // description.
            if (service == null) {
                eventHolder.detailsLabel.setText(event.getEventUrl());
            } else {
                eventHolder.detailsLabel.setText(desc);
            }

            // Any exception while formatting times or headers, for example a null start, leaves
            // the time and date labels empty.
            try {
                Date start = event.startTime;
                Date end = event.endTime;

                String timeStart;
                timeStart = EpgDatabase.localTimeFormat().format(start);

                // The small layout puts time and formatted date into one label; the large layout
                // splits them into time and date labels.
                if (smallLayout) {
                    // with time
                    String startTime = EpgManager.getInstance(context5).formatDate(start, false, false, false, true, false);
                    eventHolder.dateLabel.setText(timeStart + " " + startTime);
                } else {
                    if (eventHolder.timeLabel != null) {
                        eventHolder.timeLabel.setText(timeStart);
                    }
                    eventHolder.dateLabel.setText(EpgManager.getInstance(context5).formatDateWithShortDay(start, true, false, true, false, false, true));
                }

                // progressbar
                if (showProgress && isAiring(currentTime, start, end) && EpgSingleFragment.lastPosition <= 1) {
                    Integer offset = event.durationSeconds / 60;

                    if (start != null && end != null) {
                        // Failures while sizing the bar are swallowed, so the row still shows the
                        // progress row or bar as decided below.
                        try {
                            eventHolder.progressBar.setMax(offset.intValue());
                            eventHolder.progressBar.setProgress(minutesBetween(start, currentTime));
                            if (smallLayout) {
                                eventHolder.progressBar.getLayoutParams().width = fullWidth;
                            } else {
                                eventHolder.progressBar.getLayoutParams().width = reducedWidth;
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (!smallLayout) {
                        eventHolder.progressRow.setVisibility(VISIBLE);
                    } else {
                        eventHolder.progressBar.setVisibility(VISIBLE);
                    }
                } else {
                    if (!smallLayout) {
                        eventHolder.progressRow.setVisibility(GONE);
                    } else {
                        eventHolder.progressBar.setVisibility(GONE);
                    }
                }

                // Day and genre headers exist only in the large layout and are shown only in modes
                // 0, 4 and 5; other modes hide both the header and the separator.
                if (eventHolder.dayLabel != null && !smallLayout) {
                    if (EpgSingleFragment.lastPosition == 0 || EpgSingleFragment.lastPosition == 4 || EpgSingleFragment.lastPosition == 5) {

                        if (EpgSingleFragment.lastPosition == 5) {
                            // A genre header appears only when the genre differs from the row above.
                            // -1 stands for "no genre" and "no previous row".
                            EpgEvent previous = previousEvent(position);
                            int previousGenre = previous != null && previous.rating != null ? previous.rating : -1;
                            int mainGenre = event.rating != null ? event.rating : -1;
                            if (previousGenre != -1 && previousGenre == mainGenre) {
                                eventHolder.dayLabel.setVisibility(GONE);
                            } else {
                                eventHolder.dayLabel.setText(EpgManager.getInstance(context5).getGenreName(context5, mainGenre, true));
                                eventHolder.dayLabel.setVisibility(VISIBLE);
                            }
                        } else {

                            // A row below one that crossed midnight shows its day. Mode 4 always
                            // shows the day.
                            EpgEvent previous = previousEvent(position);
                            boolean previousEndsDay = previous != null && previous.startTime != null && previous.endTime != null
                                    && crossesDay(previous.startTime, previous.endTime);
                            if ((previousEndsDay && start != null) || EpgSingleFragment.lastPosition == 4) {
                                eventHolder.dayLabel.setText(EpgManager.getInstance(context5).formatDate(start, false, false, false, false, true));
                                eventHolder.dayLabel.setVisibility(VISIBLE); // day of the event
                            } else {
                                eventHolder.dayLabel.setVisibility(GONE);
                            }

                            // The separator goes under the row that crosses the day, while the day
                            // label goes on the row after it; mode 4 never draws separators.
                            if (start != null && end != null && crossesDay(start, end) && EpgSingleFragment.lastPosition != 4) {
                                eventHolder.daySeparator.setVisibility(VISIBLE);
                            } else {
                                eventHolder.daySeparator.setVisibility(GONE);
                            }
                        }
                    } else {
                        eventHolder.dayLabel.setVisibility(GONE);
                        eventHolder.daySeparator.setVisibility(GONE);
                    }
                }
            } catch (Exception e) {
                if (!smallLayout && eventHolder.timeLabel != null) {
                    eventHolder.timeLabel.setText("");
                }
                eventHolder.dateLabel.setText("");
            }

            // The flag is set only when showMovie is on and the value read from the movie column
            // is 1.
            boolean airing = false;
            Integer rating = event.position;
            if (showMovie && rating == 1) {
                airing = true;
            }


            bindTimerButton(eventHolder.timerButton, event, event.priority, airing);


            // The small layout uses the full movie button and the large layout the mini one.
            if (smallLayout) {
                bindMovieButton(eventHolder.movieButton, airing, event);
            } else {
                bindMovieButton(eventHolder.movieMiniButton, airing, event);
            }

            bindRowListeners(holder.itemView, event, false);
        }

        // Reached for both real and placeholder rows, but not for hidden ones.
        updateRowBackground(holder.itemView, event);


    }

    /**
     * Each holder inflates the layout given to the constructor, so which views exist depends on
     * that layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }


    /**
     * Maps the mode to query flags. Mode 0 uses no sort flags. Mode 1 sorts by start. Mode 2 sorts
     * by start and end and adds the timer flag. Mode 3 sorts by start and end. Mode 4 sets only
     * the sixth argument. Mode 5 sorts by start and end and sets the last argument.
     */
    @Override
    public Cursor queryCursor() {
        boolean sortStart = (EpgSingleFragment.lastPosition > 0 && EpgSingleFragment.lastPosition != 4);
        boolean sortEnd = (EpgSingleFragment.lastPosition > 1 && EpgSingleFragment.lastPosition != 4);
        boolean sortTimer = (EpgSingleFragment.lastPosition == 2);
        String message = "getNewCursor() sort: " + EpgSingleFragment.lastPosition;
        return EpgManager.getInstance(context).database.getEpgServiceCursor(service, source, sortStart, sortEnd, sortTimer, (EpgSingleFragment.lastPosition == 4), (EpgSingleFragment.lastPosition == 5));
    }

    /**
     * The large layout loads pages of 80 events, others 50.
     */
    @Override
    public int getPageSize() {
        if (largeLayout) {
            return 80;
        } else {
            return 50;
        }
    }

    @Override
    public Service2 getService() {
        return service;
    }

    @Override
    public String getTitle() {
        return context5.getString(R.string.prev_event_epg);
    }

    /**
     * Local hours and minutes as minutes after midnight; for example 20:15 gives 1215.
     */
    public final int minutesOfDay(Date date) {
        return date.getHours() * 60 + date.getMinutes();
    }

    /**
     * After scrolling, the position is saved and currentTime is renewed so that reloaded rows
     * measure progress against the new time.
     */
    @Override
    public void scrollToPosition(int bouquetId) {
        super.scrollToPosition(bouquetId);

        if (callbacks != null) {
            callbacks.saveScrollPosition(recyclerView, tag);
        }


        currentTime = new Date();

        refreshAtFirstVisible((ServiceGroup) null, (Service2) null, false);
    }

    @Override
    public void onPageItemsChanged(int firstVisiblePosition, @NonNull List<EpgEvent> itemsLoading) {
        // Only when the list is at its top and "smart_update" is on (default true) is a background
        // update queued for this service. This path is skipped when service is null.
        if (firstVisiblePosition == 0 && service != null) {

            Preferences prefs = Preferences.getInstance(context5);
            boolean updateEpgMenu = prefs.getPrefs().getBoolean(prefs.toProfileKey("smart_update"), true);
            if (updateEpgMenu) {

                // The update is queued at background priority under a name built from the service
                // name.
                TaskManager.getInstance(context5).addTask(new DataUpdateTask("EPG Update " + service.serviceName,
                        BaseTask.TaskPriority.BACKGROUND,
                        service, false, false, false, true, false));
            }
        }
    }

    /**
     * When the base comparison says the items differ, they still count as the same event if start
     * seconds, display name, airing state and priority all match. A null display name on the old
     * item never matches.
     */
    @Override
    public boolean sameEvent(EpgEvent oldItem, EpgEvent newItem) {

        boolean result = super.sameEvent(oldItem, newItem);
        if (result) {
            return result;
        }

        return (oldItem.getStartSeconds() == newItem.getStartSeconds() &&
                oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName())
                && oldItem.isAiring() == newItem.isAiring()
                && oldItem.priority == newItem.priority);

    }

    @Override
    public boolean shouldCachePicons() {
        return false;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_actionbar_baseepg;
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.no_data_epgsingle;
    }

    @Override
    public boolean isSelectionMode() {
        return true;
    }

    /**
     * Views missing from the inflated layout stay null, which is why onBindViewHolder null-checks
     * timeLabel, dayLabel and, in the small layout, leftTable.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView eventNameLabel, timeLabel, dateLabel, detailsLabel, dayLabel;
        public View daySeparator;
        public ImageButton movieButton, movieMiniButton, timerButton;
        public ProgressBar progressBar;
        public TableLayout leftTable;
        public TableRow progressRow;

        public EventViewHolder(View itemView) {
            super(itemView);

            eventNameLabel = itemView.findViewById(R.id.eventNameLabel);
            timeLabel = itemView.findViewById(R.id.eventTimeLabel);
            dateLabel = itemView.findViewById(R.id.eventDateLabel);
            detailsLabel = itemView.findViewById(R.id.eventDetailsLabel);
            movieMiniButton = itemView.findViewById(R.id.imageButtonMovieMini);
            movieButton = itemView.findViewById(R.id.imageButtonMovie);
            timerButton = itemView.findViewById(R.id.imageButtonTimer);
            leftTable = itemView.findViewById(R.id.tableLayoutLeft);
            progressBar = itemView.findViewById(R.id.progressBarEvent);
            progressRow = itemView.findViewById(R.id.tableRowProgressList);
            daySeparator = itemView.findViewById(R.id.dayseparator);
            dayLabel = itemView.findViewById(R.id.textviewDay);
        }
    }

    /**
     * Column indexes filled once by createColumnMap and read for every row by readEvent.
     */
    public class EventColumns implements ItemMarker {
        public int id, title, start, end, duration, description, descriptionExtended, currentTimeColumn, eventId, movieColumn, timerColumn, genreColumn;
    }
}
