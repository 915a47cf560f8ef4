/*
 * Loads program-guide events from the local database into RecyclerView rows, with the kind of list
 * chosen by the RecyclerView's id: 0 is the soon list, 1 prime time, 2 now, and higher ids are
 * single days. queryCursor builds the cursor and records a time bound in calendar2. The base
 * adapter reads the rows through createColumnMap and readEvent. onPageItemsChanged then copies
 * that bound into calendar, which isEmpty uses to judge whether the content is stale, and it
 * queues background updates for services with no data. onBindViewHolder renders each row against
 * the now snapshot, which reload refreshes.
 */
package app.epg.pager;

import app.database.EpgDatabase;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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

import app.listeners.Preferences;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.ItemMarker;
import app.epg.list.ViewClickListener;
import app.epg.list.ViewLongClickListener;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.DataUpdateTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.FastDateFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EventAdapter extends BaseEventAdapter<EventAdapter.EventViewHolder> {

    /**
     * Bouquet that every query filters on; the soon list matches it to the bouquet list by title
     * to get the bqid.
     */
    public final ServiceGroup selectedEvent2;
    public final String noEpgText;
    public final String noEpgDummyText;
    public final int layoutId;
    /**
     * Read once here and used by onBindViewHolder to pick between a placeholder and a manual
     * refresh button; onPageItemsChanged reads the same preference again on each call instead.
     */
    public final boolean smartUpdate;
    /**
     * Snapshot time used for progress bars and airing checks; it only advances when reload runs,
     * so rows bound later still measure against it.
     */
    public Date now;
    public final RecyclerView listView;
    /**
     * Time bound from the latest queryCursor call; onPageItemsChanged copies it into the base
     * calendar that isEmpty checks.
     */
    public Calendar calendar2;
    public final String afterText;
    public final String oclockText;
    public final String minutesShortText;
    public final String noDescText;
    public final Context context4;
    /**
     * Copy of listView.getId(); it selects the query in queryCursor and the progress-bar handling
     * for no-EPG rows.
     */
    public final int listType;
    public boolean showAfter;
    public boolean showProgress;
    public boolean showChannelNumber;
    public boolean showChannelName;
    public int piconSize;
    /**
     * Starts as the screen width reported by EpgManager; onBindViewHolder gives marker rows this
     * width so they span the row.
     */
    public int markerWidth;
    /**
     * Service references that already have a delayed update queued; nothing in this class removes
     * entries, so each service is queued at most once per adapter unless another class clears the
     * list.
     */
    public List<String> updatedServices = new ArrayList<String>();

    /**
     * The display preferences are read once here, so a changed setting only shows up in adapters
     * built after the change.
     */
    public EventAdapter(Activity activity,
                        int layoutId,
                        EpgNowFragment nowFragment,
                        RecyclerView listView,
                        ServiceGroup selectedEvent,
                        boolean delayLoadEpg,
                        String tag,
                        int coreThreadPoolSize,
                        DiffUtil.ItemCallback<EpgEvent> diffCallback,
                        boolean onlyCache,
                        BasePagerAdapter loaderAdapter,
                        int notifyInterval) {
        super(activity, nowFragment, listView, diffCallback, loaderAdapter, notifyInterval);
        this.layoutId = layoutId;
        this.tag = tag;
        this.selectedEvent2 = selectedEvent;
        context4 = activity;
        // Marker rows are sized to the full screen width instead of wrapping their text.
        markerWidth = EpgManager.getDefaultInstance().getScreenWidth();
        noEpgText = context4.getString(R.string.no_epg_data);
        noEpgDummyText = context4.getString(R.string.no_epg_data_dummy);
        afterText = context4.getString(R.string.after2);
        oclockText = context4.getString(R.string.oclock);
        minutesShortText = context4.getString(R.string.minutes_short);
        noDescText = context4.getString(R.string.no_desc);

        showAfter = Preferences
                .getInstance(context4)
                .getPrefs()
                .getBoolean(Preferences.getInstance(context4).toProfileKey("check_show_after"), true);
        showProgress = Preferences
                .getInstance(context4)
                .getPrefs()
                .getBoolean(Preferences.getInstance(context4).toProfileKey("check_show_progress"), true);
        showChannelNumber = Preferences
                .getInstance(context4)
                .getPrefs()
                .getBoolean(Preferences.getInstance(context4).toProfileKey("show_channel_number"), false);
        showChannelName = Preferences
                .getInstance(context4)
                .getPrefs()
                .getBoolean(Preferences.getInstance(context4).toProfileKey("show_channel_name"), false);
        piconSize = Preferences
                .getInstance(context4)
                .getProfileInt("picon_size", 0);

        now = new Date();

        smartUpdate = Preferences
                .getInstance(context4)
                .getPrefs()
                .getBoolean(
                        Preferences.getInstance(context4).toProfileKey("smart_update"), true);

        listType = listView.getId();
        this.listView = listView;

        // With delayed loading the first query waits until the list first becomes visible; a null
        // service refreshes the whole bouquet rather than a single channel.
        if (delayLoadEpg) {
            this.refreshAtFirstVisible(selectedEvent, null, onlyCache);
        }
    }

    @Override
    public Cursor queryCursor() {
        Cursor cursorData = null;

        // Soon list: for each service, the earliest event that starts now or later and ends within
        // four hours. Seconds are zeroed but milliseconds are not, so 20:15:37 gives the window
        // 20:15:00 to 00:15:00 the next day.
        if (this.listType == 0) {
            // SOON
            GregorianCalendar iGregorianCalendarTemp = new GregorianCalendar();
            iGregorianCalendarTemp.set(Calendar.SECOND, 0);
            Date iDateNow = iGregorianCalendarTemp.getTime();

            iGregorianCalendarTemp.add(Calendar.HOUR_OF_DAY, 4);
            Date iDateNow4 = iGregorianCalendarTemp.getTime();

            EpgDatabase database = EpgManager.getInstance(context).database;

            // Position of the selected bouquet in the bouquet list
            int bouquetIndex = 0;
            for (ServiceGroup bouquet : EpgManager.getInstance(database.context).getBouquets()) {
                if (selectedEvent2.title.equals(bouquet.title)) {
                    break;
                }
                bouquetIndex++;
            }

            Preferences prefs = Preferences.peekInstance();
            String key = prefs.toProfileKey("check_soon_all_bqs");
            boolean allBouquets = prefs.getPrefs().getBoolean(key, false);

            String startText = EpgDatabase.dbDateFormat().format(iDateNow);
            String endText = EpgDatabase.dbDateFormat().format(iDateNow4);
            // Both bounds are formatted with the database date format, so start and end are
            // compared as strings in that format.
            StringBuilder where = new StringBuilder("(start >= \"" + startText + "\" AND end < \"" + endText + "\")");
            if (!allBouquets) {
                where.append(" AND bqid=\"").append(bouquetIndex).append("\"");
            }

            // The inner query picks the minimum start per serviceref together with an eventid, and
            // the join keeps the outer rows with that eventid; the outer GROUP BY on v.eventid
            // leaves one row per event, ordered by start and then _id.
            String sql = "SELECT * FROM view_events_overview v INNER JOIN ( SELECT MIN(start) AS mindate, eventid FROM view_events_overview  WHERE "
                    + where.toString()
                    + " GROUP BY serviceref) j ON v.eventid = j.eventid WHERE "
                    + where.toString()
                    + " GROUP BY v.eventid ORDER BY v.start ASC,_id";
            cursorData = database.db.rawQuery(sql, null);

            // The soon list's bound is the earliest start in the result, so isEmpty reports stale
            // content once that start has passed.
            calendar2 = EpgManager.getInstance(context).database.getEarliestStart(cursorData);

            Preferences prefs2 = Preferences.peekInstance();
            String key2 = prefs2.toProfileKey("check_soon_all_bqs");
            prefs2.getPrefs().getBoolean(key2, false);
            return cursorData;
        } else if (this.listType == 1) {
            // PRIME
            Calendar cal = EpgManager.getInstance(context).getPrimeTimeCalendar();
            Date date2 = cal.getTime();
            // Prime time: the overview at the prime-time instant from EpgManager, and the bound is
            // that same calendar, so isEmpty compares its day of year.
            cursorData = EpgManager.getInstance(context).database.getEpgOverviewCursor(date2, selectedEvent2);

            calendar2 = cal;
        } else if (this.listType == 2) {
            // NOW
            GregorianCalendar iGregorianCalendarTemp = new GregorianCalendar();
            iGregorianCalendarTemp.set(Calendar.SECOND, 0);
            iGregorianCalendarTemp.set(Calendar.MILLISECOND, 0);
            // Seconds and milliseconds are zeroed so every query in the same minute uses the same
            // instant.
            Date iDateNow = iGregorianCalendarTemp.getTime();

            cursorData = EpgManager.getInstance(context).database.getEpgOverviewCursor(iDateNow, selectedEvent2);

            // The now list's bound is the latest end among the returned events; after it passes,
            // isEmpty reports stale content.
            calendar2 = EpgManager.getInstance(context).database.getLatestEnd(cursorData);
        } else if (this.listType > 2) {
            // DAYS
            List<DatedLabel> days = EpgManager.getInstance(context).getOverviewItems(true, true, 0);

            DatedLabel date;
            // Day lists use their list id as an index into the overview days; an id past the end
            // falls back to the last day, so with five days, id 7 shows days.get(4).
            if (days.size() > listType) {
                date = days.get(listType);
            } else {
                date = days.get(days.size() - 1);
            }
            cursorData = EpgManager.getInstance(context).database.getEpgOverviewCursor(date.date, selectedEvent2);

            // The bound is the chosen day's date, held as a Calendar to match the other branches.
            calendar2 = Calendar.getInstance();
            calendar2.setTime(date.date);
        }

        return cursorData;
    }

    @Override
    public Drawable getRowBackground(EpgEvent epgEvent) {
        // Live entries are the marker rows, so they get the theme's marker drawable and every
        // other row keeps the default background.
        if (epgEvent.isLive()) {
            return EpgManager.getInstance((Context) DreamFragment.mainActivity).getThemeDrawable(R.attr.markerBackground);
        } else {
            return null;
        }
    }

    @Override
    public int getEmptyTextResId() {
        // Returning 0 means no empty-list message resource is given.
        return 0;
    }

    @Override
    public boolean isSelectionMode() {
        return true;
    }

    /**
     * Decides whether the loaded page has gone stale by comparing the current time with calendar,
     * the bound copied from calendar2 in onPageItemsChanged. Before the first page arrives
     * calendar is null, and this returns false.
     */
    @Override
    public boolean isEmpty() {
        // Outdated content for the prime, now and soon lists
        if (listView != null && calendar != null && listView.getId() == 1) {
        	// Prime time is stale once the day of year has changed, e.g. content loaded for day
        	// 120 and viewed on day 121.
        	if (new GregorianCalendar().get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR))  return true;
        } else
        if (listView != null && calendar != null && listView.getId() == 2) {
            // The now list is stale once the latest end has passed: with a bound of 21:00, any
            // time after 21:00 returns true.
            if (new GregorianCalendar().after(calendar)) return true;
        } else
        if (listView != null && calendar != null && listView.getId() == 0) {
            if (new GregorianCalendar().after(calendar)) return true;
        }
        
        return false;
    }

    @Override
    public String getTitle() {
        return context4.getString(R.string.prev_event_epg_now);
    }

    @Override
    public String getSubtitle() {
        return context4.getString(R.string.next_event_epg_now);
    }

    /**
     * Refreshes the list and keeps the reader's place: it scrolls via the base implementation,
     * since calling this class's scrollToPosition would loop back here, saves the scroll position
     * under the tag, moves now forward and reloads through refreshAtFirstVisible.
     */
    public void reload(int position, Service2 iService, boolean onlyCache) {
        super.scrollToPosition(position);

        callbacks.saveScrollPosition(listView, tag);
        now = new Date();
        refreshAtFirstVisible(selectedEvent2, iService, onlyCache);
    }

    @Override
    public void scrollToPosition(int position) {
        reload(position, null, false);
    }

    @Override
    public EpgEvent readEvent(Cursor c, ItemMarker columnMap) {
        EpgEvent iEvent = new EpgEvent();
        EventColumns columns = (EventColumns) columnMap;
        // The mapping is fixed by column: _id to channel number, currenttime to ref, title to
        // name, description to short name, description_extended to subtitle, eventid to title,
        // servicename to event URL, nextevent_title to group, and movie, timer and genre to
        // position, priority and rating.
        iEvent.setChannelNumber(c.getInt(columns.idIndex));
        iEvent.ref = c.getString(columns.currentTimeIndex);
        iEvent.setName(c.getString(columns.titleIndex));
        iEvent.setShortName(c.getString(columns.descriptionIndex));
        iEvent.setSubtitle(c.getString(columns.descriptionExtendedIndex));
        iEvent.title = c.getString(columns.eventIdIndex);
        iEvent.nextItem = null;
        iEvent.setEventUrl(c.getString(columns.serviceNameIndex));
        iEvent.setServiceRef(c.getString(columns.serviceRefIndex));
        iEvent.group = c.getString(columns.nextEventTitleIndex);
        iEvent.position = c.getInt(columns.movieIndex);
        iEvent.priority = c.getInt(columns.timerIndex);
        iEvent.rating = c.getInt(columns.genreIndex);
        // A start or end that fails to parse is skipped and that time is left unset;
        // onBindViewHolder then leaves the time label alone and sets no progress values.
        try {
            iEvent.setStartTime(parseDate(c.getString(columns.startIndex)));
        } catch (ParseException ignored) {
        }
        iEvent.setDurationMinutes(c.getString(columns.durationIndex));
        try {
            iEvent.setEndTime(parseDate(c.getString(columns.endIndex)));
        } catch (ParseException ignored) {
        }
        return iEvent;
    }

    @Override
    public ItemMarker createColumnMap(Cursor c) {
        EventColumns columnMap = new EventColumns();
        columnMap.idIndex = c
                .getColumnIndexOrThrow("_id");
        columnMap.titleIndex = c
                .getColumnIndexOrThrow("title");
        columnMap.startIndex = c
                .getColumnIndexOrThrow("start");
        columnMap.endIndex = c
                .getColumnIndexOrThrow("end");
        columnMap.serviceRefIndex = c
                .getColumnIndexOrThrow("serviceref");
        columnMap.durationIndex = c
                .getColumnIndexOrThrow("duration");
        columnMap.serviceNameIndex = c
                .getColumnIndexOrThrow("servicename");
        columnMap.descriptionIndex = c
                .getColumnIndexOrThrow("description");
        columnMap.descriptionExtendedIndex = c
                .getColumnIndexOrThrow("description_extended");
        columnMap.currentTimeIndex = c
                .getColumnIndexOrThrow("currenttime");
        columnMap.eventIdIndex = c
                .getColumnIndexOrThrow("eventid");
        columnMap.nextEventTitleIndex = c
                .getColumnIndexOrThrow("nextevent_title");
        columnMap.movieIndex = c
                .getColumnIndexOrThrow("movie");
        columnMap.timerIndex = c
                .getColumnIndexOrThrow("timer");
        columnMap.genreIndex = c
                .getColumnIndexOrThrow("genre");
        // The result is discarded; the call only makes a cursor without a bqid column throw.
        c.getColumnIndexOrThrow("bqid");
        return columnMap;
    }

    @Override
    public void onPageItemsChanged(int page, List<EpgEvent> pageList) {
        // Publishes the bound of the query behind this page so isEmpty judges the same data that
        // is shown.
        calendar = this.calendar2;

        if (Preferences
                .getInstance(context4)
                .getPrefs()
                .getBoolean(
                        Preferences.getInstance(context4).toProfileKey("smart_update"), true)) {

            for (EpgEvent list : pageList) {
                EpgEvent epgEvent = list;

                // The "*****" placeholder name counts as empty, like a name with no text.
                String q = (("*****".equals(epgEvent.name))) ? "" : epgEvent.name;
                boolean isEmpty = q.length() == 0;

                // Only non-live rows without event data whose service has not been queued yet get
                // an update. The service is recorded first so the other rows for that service, and
                // later pages, do not queue it again.
                if (isEmpty && !updatedServices.contains(epgEvent.getServiceRef()) && !epgEvent.isLive()) {
                    updatedServices.add(epgEvent.getServiceRef());
                    // The update runs at background priority after a 3000 ms delay, which lets
                    // several empty services be queued before the first task runs.
                    TaskManager.getInstance(context4).addTaskDelayed(
                            new DataUpdateTask("EPG Update " + epgEvent.getEventUrl(), BaseTask.TaskPriority.BACKGROUND,
                                    epgEvent.toService(), false, false, false, true, false), 3000);
                }
            }
        }
    }

    /**
     * Besides the base test, two rows count as the same event when service reference, display
     * name, start seconds and airing state all match. Rows with a null service reference or
     * display name only match through the base test.
     */
    @Override
    public boolean sameEvent(EpgEvent oldItem, EpgEvent newItem) {

        return super.sameEvent(oldItem, newItem) || (oldItem != null && newItem != null
                && oldItem.getServiceRef() != null && oldItem.getServiceRef().equals(newItem.getServiceRef())
                && oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName())
                && oldItem.getStartSeconds() == newItem.getStartSeconds()
                && oldItem.isAiring() == newItem.isAiring());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawViewHolder, int position) {
        EventViewHolder viewHolder = (EventViewHolder) rawViewHolder;

        // The second argument to getEventAtPosition is passed as true; the returned event is used
        // without a null check.
        final EpgEvent epgEvent = this.getEventAtPosition(position, true);

        // Live entries are markers: every view is cleared and the row collapses to height 0 with
        // the tag "MARKER", so it takes no space but stays in the adapter.
        if (epgEvent.isLive()) {
            EventViewHolder.getMarkerView(viewHolder).setText(epgEvent.shortName != null ? epgEvent.shortName : "");
            EventViewHolder.getTitleView(viewHolder).setText("");
            EventViewHolder.getTimeView(viewHolder).setText("");
            EventViewHolder.getAfterView(viewHolder).setText("");
            EventViewHolder.getAfter2View(viewHolder).setText("");
            EventViewHolder.getProgressBar(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getLogoButton(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getLogoTextButton(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getChannelNameView(viewHolder).setVisibility(View.GONE);

            EventViewHolder.getTimerButton(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getMovieButton(viewHolder).setVisibility(View.GONE);
            
            EventViewHolder.getMarkerView(viewHolder).setVisibility(View.GONE);
            
            viewHolder.itemView.getLayoutParams().height = 0;
            viewHolder.itemView.setTag("MARKER");

            return;
        } else {
        	// Recycled holders may have been collapsed as markers, so normal rows get their height
        	// and tag back before binding.
        	viewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        	viewHolder.itemView.setTag(null);
        }

        // Hidden events keep their position in the list, but every view is cleared and the row
        // keeps its normal height.
        if (epgEvent.hidden) {
            EventViewHolder.getTitleView(viewHolder).setText("");
            EventViewHolder.getTimeView(viewHolder).setText("");
            EventViewHolder.getAfterView(viewHolder).setText("");
            EventViewHolder.getAfter2View(viewHolder).setText("");
            EventViewHolder.getProgressBar(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getLogoButton(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getLogoTextButton(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getChannelNameView(viewHolder).setVisibility(View.GONE);

            EventViewHolder.getTimerButton(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getMovieButton(viewHolder).setVisibility(View.GONE);

            EventViewHolder.getMarkerView(viewHolder).setVisibility(View.GONE);

            return;
        }

        // A large-layout size other than -1 sets the title to the large text size and the other
        // labels to the small text size.
        if (this.getPiconSizeLarge() != -1) {
            EventViewHolder.getTitleView(viewHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    this.getPiconSizeLarge());
            EventViewHolder.getAfterView(viewHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    this.getPiconSizeSmall());
            EventViewHolder.getAfter2View(viewHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    this.getPiconSizeSmall());
            EventViewHolder.getTimeView(viewHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    this.getPiconSizeSmall());
        }

        String q = epgEvent.getDisplayName();
        // A row counts as having no data when the name is the "*****" placeholder, null, empty, or
        // already equal to the no-EPG text.
        boolean isNoEpg = "*****".equals(q)
                || q == null || q.length() == 0
                || q.equals(noEpgText);

        EventViewHolder.getTitleView(viewHolder).setText(epgEvent.getDisplayName());

        // Rows with data get timer and movie buttons and click handlers. When bindTimerButton
        // reports the timer as shown, the placeholder is hidden so the two do not both take the
        // slot.
        if (!isNoEpg && !epgEvent.isLive()) {
            // The movie flag comes from the movie column, stored in position, and only counts when
            // showMovie is on.
            boolean isMovie = showMovie && epgEvent.position == 1;
            boolean show;
            show = this.bindTimerButton(EventViewHolder.getTimerButton(viewHolder), epgEvent, epgEvent.priority, isMovie);
            bindMovieButton(EventViewHolder.getMovieButton(viewHolder), isMovie, epgEvent);
            EventViewHolder.getPlaceHolder(viewHolder).setVisibility(show ? View.GONE : View.VISIBLE);
            applyBackground(EventViewHolder.getLeftLayout(viewHolder));
            final View itemView = viewHolder.itemView;

            itemView.setOnClickListener(new ViewClickListener(this, false, itemView, epgEvent));
            itemView.setOnLongClickListener(new ViewLongClickListener(this, itemView, epgEvent));
        } else {
            // Rows without data show the placeholder and no timer or movie button; those buttons
            // are null-checked because findViewById returns null when the inflated layout lacks
            // the id.
            EventViewHolder.getPlaceHolder(viewHolder).setVisibility(View.VISIBLE);

            if (EventViewHolder.getTimerButton(viewHolder) != null)
                EventViewHolder.getTimerButton(viewHolder).setVisibility(View.GONE);

            if (EventViewHolder.getMovieButton(viewHolder) != null)
                EventViewHolder.getMovieButton(viewHolder).setVisibility(View.GONE);

            if (epgEvent.isLive()) {
                EventViewHolder.getMarkerView(viewHolder).setText(epgEvent.getEventUrl() != null ? epgEvent.getEventUrl() : "");
                EventViewHolder.getTimeView(viewHolder).setVisibility(View.GONE);
                EventViewHolder.getTitleView(viewHolder).setVisibility(View.GONE);
                EventViewHolder.getAfterView(viewHolder).setVisibility(View.GONE);
                EventViewHolder.getAfter2View(viewHolder).setVisibility(View.GONE);
                EventViewHolder.getLogoTextButton(viewHolder).setVisibility(View.GONE);
                EventViewHolder.getPlaceHolder(viewHolder).setVisibility(View.GONE);
                EventViewHolder.getMiddleLayout(viewHolder).setVisibility(View.GONE);
                EventViewHolder.getMarkerView(viewHolder).setWidth(markerWidth);
                EventViewHolder.getMarkerView(viewHolder).setVisibility(View.VISIBLE);
                EventViewHolder.getLeftLayout(viewHolder).setVisibility(View.GONE);
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.itemView.setOnLongClickListener(null);

                if (EventViewHolder.getLogoButton(viewHolder) != null)
                    EventViewHolder.getLogoButton(viewHolder).setVisibility(View.GONE);

                if (EventViewHolder.getProgressBar(viewHolder) != null)
                    EventViewHolder.getProgressBar(viewHolder).setVisibility(View.GONE);

            } else {
                // Rows without data are marked as watched, and their click listener is built with
                // true where rows with data pass false.
                epgEvent.watched = true;
                final View itemView = viewHolder.itemView;

                itemView.setOnClickListener(new ViewClickListener(this, true, itemView, epgEvent));
                itemView.setOnLongClickListener(new ViewLongClickListener(this, itemView, epgEvent));
            }
        }

        final View itemView = viewHolder.itemView;

        // Restores the views that the marker and hidden paths may have hidden in this recycled
        // holder before filling them.
        if (!epgEvent.isLive()) {
            EventViewHolder.getLeftLayout(viewHolder).setVisibility(View.VISIBLE);
            EventViewHolder.getMiddleLayout(viewHolder).setVisibility(View.VISIBLE);
            EventViewHolder.getMarkerView(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getTitleView(viewHolder).setVisibility(View.VISIBLE);
            EventViewHolder.getTimeView(viewHolder).setVisibility(View.VISIBLE);
            EventViewHolder.getAfterView(viewHolder).setVisibility(View.VISIBLE);
            EventViewHolder.getAfter2View(viewHolder).setVisibility(View.VISIBLE);
            if (isNoEpg) {
                // The placeholder name gets the dummy no-EPG text; null, empty or plain no-EPG
                // names get the ordinary no-EPG text.
                if ("*****".equals(q)) {

                    EventViewHolder.getTitleView(viewHolder).setText(noEpgDummyText);
                } else {
                    EventViewHolder.getTitleView(viewHolder).setText(noEpgText);
                }
            } else {
                EventViewHolder.getTitleView(viewHolder).setText(epgEvent.getDisplayName() != null ? epgEvent.getDisplayName() : "");
            }

            // EPG data normal or no-EPG dummy
            if (isNoEpg) {
                if ("*****".equals(q)) {
                    // Both no-data cases show the waiting-for-update text. With smart update on,
                    // onPageItemsChanged queues the refresh automatically, so only the placeholder
                    // shows; otherwise the timer button is turned into a manual refresh button for
                    // the channel found by service reference.
                    EventViewHolder.getTimeView(viewHolder).setText(R.string.waiting_on_update);

                    final String ref = epgEvent.getServiceRef();
                    if (smartUpdate) {
                        EventViewHolder.getPlaceHolder(viewHolder).setVisibility(View.VISIBLE);
                    } else {
                        EventAdapter.this.bindRefreshButton(EventViewHolder.getTimerButton(viewHolder), itemView, DreamFragment.mainActivity, EpgManager.getInstance(context).findChannel(ref));
                        EventViewHolder.getPlaceHolder(viewHolder).setVisibility(View.GONE);
                    }

                    // Only the now list (id 2) shows an empty progress bar for rows without data,
                    // so they line up with the airing rows.
                    if (this.listType == 2) {
                        EventViewHolder.getProgressBar(viewHolder).setProgress(0);
                        EventViewHolder.getProgressBar(viewHolder).setVisibility(View.VISIBLE);
                    } else {
                        EventViewHolder.getProgressBar(viewHolder).setVisibility(View.GONE);
                    }
                } else {
                    EventViewHolder.getTimeView(viewHolder).setText(R.string.waiting_on_update);

                    final String ref = epgEvent.getServiceRef();
                    if (smartUpdate) {
                        EventViewHolder.getPlaceHolder(viewHolder).setVisibility(View.VISIBLE);
                    } else {
                        EventAdapter.this.bindRefreshButton(EventViewHolder.getTimerButton(viewHolder), itemView, DreamFragment.mainActivity, EpgManager.getInstance(context).findChannel(ref));
                        EventViewHolder.getPlaceHolder(viewHolder).setVisibility(View.GONE);
                    }

                    if (this.listType == 2) {
                        EventViewHolder.getProgressBar(viewHolder).setProgress(0);
                        EventViewHolder.getProgressBar(viewHolder).setVisibility(View.VISIBLE);
                    } else {
                        EventViewHolder.getProgressBar(viewHolder).setVisibility(View.GONE);
                    }
                }
            } else {
                // durationSeconds is divided by 60 for both the label and the progress maximum; 5400
                // gives 90. The label then reads the start time, " - ", the end time, oclockText,
                // and "(90 " plus minutesShortText and ")".
                int minutes = epgEvent.durationSeconds / 60;

                Date startTime = epgEvent.startTime;
                Date endTime = epgEvent.endTime;
                boolean hasStartTime = startTime != null;
                boolean hasEndTime = endTime != null;

                // The label is only set when both times parsed; otherwise it keeps whatever text
                // the recycled holder had.
                if (hasStartTime && hasEndTime) {
                    FastDateFormat formatter3 = EpgDatabase.localTimeFormat();
                    // The calendar uses the formatter's own time zone and locale so the printed
                    // hour matches that format and not the device default.
                    Calendar cal3 = Calendar.getInstance(formatter3.getTimeZone(), formatter3.getLocale());
                    cal3.setTime(startTime);
                    String displayEventTime1 = formatter3.format(cal3);

                    FastDateFormat formatter5 = EpgDatabase.localTimeFormat();
                    Calendar cal5 = Calendar.getInstance(formatter5.getTimeZone(), formatter5.getLocale());
                    cal5.setTime(endTime);

                    String displayEventTime2 = formatter5.format(cal5);
                    EventViewHolder.getTimeView(viewHolder).setText(displayEventTime1
                            + " - "
                            + displayEventTime2
                            + " "
                            + oclockText
                            + " (" + minutes + " "
                            + minutesShortText
                            + ")");
                }

                // The bar shows while now falls within the event. Its maximum is the duration in
                // minutes and its progress is minutesBetween from start to now; any exception from
                // this is ignored and the bar still shows.
                if (showProgress && isAiring(now, startTime, endTime)) {
                    if (hasStartTime && hasEndTime) {
                        try {
                            EventViewHolder.getProgressBar(viewHolder).setMax(minutes);
                            EventViewHolder.getProgressBar(viewHolder).setProgress(minutesBetween(startTime, now));

                        } catch (Exception e) {
                        }
                    }
                    EventViewHolder.getProgressBar(viewHolder).setVisibility(View.VISIBLE);
                } else {
                    EventViewHolder.getProgressBar(viewHolder).setVisibility(View.GONE);
                }
            }

            // Short text, if present
            if (epgEvent.shortName != null) {
                EventViewHolder.getMarkerView(viewHolder).setVisibility(View.VISIBLE);
                EventViewHolder.getMarkerView(viewHolder).setText(epgEvent.shortName != null ? epgEvent.shortName : "");
            }

            // Loads the channel logo or text button and the channel name; the channel number is
            // not shown on the soon list (id 0), even when that preference is on.
            EventAdapter.this.bindPicon(epgEvent.getServiceRef(), epgEvent.getEventUrl(),
                    EventViewHolder.getLogoButton(viewHolder),
                    EventViewHolder.getLogoTextButton(viewHolder), position, true, epgEvent, false, EventViewHolder.getChannelNameView(viewHolder),
                    showChannelNumber && this.listType != 0, showChannelName, piconSize, largeLayout);

            // Second line: Description
            // No EPG data
            if (isNoEpg) {
                EventViewHolder.getAfterView(viewHolder).setText("");
                EventViewHolder.getAfter2View(viewHolder).setText("");
            } else {
                // formatText is given the short name, subtitle and a limit of 200; an empty result
                // is replaced by the no-description text.
                String desc = EpgManager
                        .formatText(epgEvent.shortName, epgEvent.subtitle, 200, false);

                if (desc.length() == 0) {
                    desc = noDescText;
                }

                EventViewHolder.getAfterView(viewHolder).setText(desc);

                // Third line: following event
                String next = epgEvent.group;
                if (next == null)
                    next = "";
                if (showAfter && next.length() > 0) {
                    EventViewHolder.getAfter2View(viewHolder).setText(afterText + " " + next);
                    EventViewHolder.getAfter2View(viewHolder).setVisibility(View.VISIBLE);
                } else {
                    EventViewHolder.getAfter2View(viewHolder).setVisibility(View.GONE);
                }
            }
        }
        // Applied last, after every other view is bound, so the row background matches the bound
        // event.
        updateRowBackground(itemView, epgEvent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is the one passed to the constructor, so several list types can share
        // this adapter with different layouts.
        return new EventViewHolder(LayoutInflater.from(context).inflate(this.layoutId, parent, false));
    }

    @Override
    public View getListView() {
        return listView;
    }

    @Override
    public boolean isDelayedLoad() {
        // Tells the base adapter that this list loads its data with a delay.
        return true;
    }
    
    /**
     * Looks up the row views once when a holder is created. findViewById returns null for ids that
     * the inflated layout lacks, so binding code must null-check any view a layout may omit.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder{
        
        public final TextView titleView;
        public final TextView markerView;
        public final TextView timeView;
        public final TextView afterView;
        public final TextView after2View;
        public final ImageButton logoButton;
        public final Button logoTextButton;
        public final ImageButton movieButton;

        public final View placeHolder;
        public final ProgressBar progressBar;
        public final LinearLayout leftLayout;
        public final View middleLayout;
        public final TextView channelNameView;
        public final ImageButton timerButton;
        
        public EventViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.eventNameLabel);
            markerView = itemView.findViewById(R.id.textViewMarker);
            timeView = itemView.findViewById(R.id.eventTimeLabel);
            afterView = itemView.findViewById(R.id.eventAfterlabel);
            after2View = itemView.findViewById(R.id.eventAfterlabel2);
            logoButton = itemView.findViewById(R.id.imageButtonLogo);
            logoTextButton = itemView.findViewById(R.id.buttonLogo);
            timerButton = itemView.findViewById(R.id.imageButtonTimer);
            
            placeHolder = itemView.findViewById(R.id.placeHolderView);
            progressBar = itemView.findViewById(R.id.progressBarEvent);
            leftLayout = itemView.findViewById(R.id.layoutLeft);
            middleLayout = itemView.findViewById(R.id.layoutMiddle);
            channelNameView = itemView.findViewById(R.id.channelName);
            movieButton = itemView.findViewById(R.id.imageButtonMovieMini);
        }

        public static TextView getMarkerView(EventViewHolder rawViewHolder) {
            return rawViewHolder.markerView;
        }

        public static TextView getTitleView(EventViewHolder rawViewHolder) {
            return rawViewHolder.titleView;
        }

        public static ImageButton getMovieButton(EventViewHolder rawViewHolder) {
            return rawViewHolder.movieButton;
        }

        public static View getPlaceHolder(EventViewHolder rawViewHolder) {
            return rawViewHolder.placeHolder;
        }

        public static LinearLayout getLeftLayout(EventViewHolder rawViewHolder) {
            return rawViewHolder.leftLayout;
        }

        public static View getMiddleLayout(EventViewHolder rawViewHolder) {
            return rawViewHolder.middleLayout;
        }

        public static TextView getTimeView(EventViewHolder rawViewHolder) {
            return rawViewHolder.timeView;
        }

        public static TextView getAfterView(EventViewHolder rawViewHolder) {
            return rawViewHolder.afterView;
        }

        public static TextView getAfter2View(EventViewHolder rawViewHolder) {
            return rawViewHolder.after2View;
        }

        public static ProgressBar getProgressBar(EventViewHolder rawViewHolder) {
            return rawViewHolder.progressBar;
        }

        public static ImageButton getLogoButton(EventViewHolder rawViewHolder) {
            return rawViewHolder.logoButton;
        }

        public static Button getLogoTextButton(EventViewHolder rawViewHolder) {
            return rawViewHolder.logoTextButton;
        }

        public static TextView getChannelNameView(EventViewHolder rawViewHolder) {
            return rawViewHolder.channelNameView;
        }

        public static ImageButton getTimerButton(EventViewHolder rawViewHolder) {
            return rawViewHolder.timerButton;
        }
    }

    /**
     * Column indices for one cursor, filled by createColumnMap and read by readEvent; they are
     * only valid for the cursor they were looked up on.
     */
    public class EventColumns implements ItemMarker{

        public int idIndex;
        public int titleIndex;
        public int startIndex;
        public int endIndex;
        public int serviceRefIndex;
        public int durationIndex;
        public int serviceNameIndex;
        public int descriptionIndex;
        public int descriptionExtendedIndex;
        public int currentTimeIndex;
        public int eventIdIndex;
        public int nextEventTitleIndex;
        public int movieIndex;
        public int timerIndex;
        public int genreIndex;
    }
}
