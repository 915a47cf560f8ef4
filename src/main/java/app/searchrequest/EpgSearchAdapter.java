/*
 * Lists EPG events that match a text search in a RecyclerView, built on BaseEventAdapter.
 * queryCursor runs the database search with the search text, the optional filter event and the
 * static filter flags. createColumnMap turns the result's column names into indices held in a
 * CursorColumns, and readEvent casts its ItemMarker back to that type to build an EpgEvent from
 * each row. onBindViewHolder fills an EventViewHolder from the event. onPageItemsChanged reports
 * the total count and, outside repeat mode, queues the search text to be saved. The static filter
 * fields are shared by every instance, so changing one affects the next query of all of them.
 */
package app.searchrequest;

import app.database.EpgDatabase;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.ItemMarker;
import app.epg.list.ViewLongClickListener;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.TextTask;
import de.zenrotec.dreamepg.free.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class EpgSearchAdapter  extends BaseEventAdapter<EpgSearchAdapter.EventViewHolder>
{
    /**
     * When true the search covers all services; passed as the last argument of searchEvents.
     */
    public final boolean searchAllServices;
    public final int layoutResId;
    /**
     * When true, every boolean static filter is masked to false in queryCursor; genreFilter is
     * passed either way.
     */
    public final boolean ignoreFilters;
    /**
     * Handed to searchEvents and queued for saving by onPageItemsChanged; showMessage replaces it,
     * and the next query uses the new value.
     */
    public String searchText;

    /**
     * Gates toggleSelection: when false, selection requests are refused and reported as not
     * handled.
     */
    public final boolean clickable;
    public boolean showChannelName;
    /**
     * Its negation is passed to bindPicon for every row.
     */
    public final boolean includeUntimed;
    /**
     * Switches the empty-list text, stops the cursor from being kept open, and stops the search
     * text from being saved.
     */
    public boolean repeatMode;
    public final boolean searchDescriptions;
    public final String noDescriptionText;
    public final EpgEvent filterEvent;
    /**
     * Profile picon size, 0 when unset, handed to bindPicon for each row.
     */
    public final Integer piconSize;
    /**
     * Context passed to the constructor, used here for strings, date formatting, listener
     * notification and the task manager.
     */
    public final Context context8;

    public EpgSearchAdapter(Context context, int layoutResId, Activity activity, DreamFragment callbacks, RecyclerView recyclerView, String searchText, EpgEvent filterEvent, boolean clickable, boolean searchDescriptions, boolean includeUntimed, boolean ignoreFilters, boolean repeatMode, String tag, SearchPager owner, DiffUtil.ItemCallback<EpgEvent> diffCallback, boolean largeLayout, BasePagerAdapter pagerAdapter, int pageCount, boolean searchAllServices)
    {
        super(activity, callbacks, recyclerView, diffCallback, pagerAdapter, pageCount);
        this.tag = tag;
        this.searchText = searchText;
        this.filterEvent = filterEvent;
        this.context8 = context;
        this.clickable = clickable;
        this.includeUntimed = includeUntimed;
        this.repeatMode = repeatMode;
        this.searchDescriptions = searchDescriptions;
        this.searchAllServices = searchAllServices;
        this.layoutResId = layoutResId;
        this.ignoreFilters = ignoreFilters;

        piconSize = Preferences.getInstance(context).getProfileInt("picon_size", 0);
        Preferences prefs = Preferences.getInstance(context);
        // The flag is stored under a profile-specific key, so it is looked up through
        // toProfileKey; it defaults to false.
        String key = prefs.toProfileKey("show_channel_name");
        showChannelName = prefs.getPrefs().getBoolean(key, false);

        noDescriptionText = context.getString(R.string.no_desc);

        // Placed after every field assignment, so overrides such as queryCursor see the final
        // settings if the base class calls them from here.
        refreshAtFirstVisible((ServiceGroup) null, (Service2) null, largeLayout);
    }

    /**
     * Shared by all instances and read again on each queryCursor call; the boolean flags have no
     * effect on adapters created with ignoreFilters.
     */
    public static boolean filterRecent;
    public static boolean filterHighlight;
    public static boolean filterTimers;
    public static boolean filterFuture;
    public static boolean filterMovies;
    /**
     * Genre code passed to searchEvents, 0 by default and written by setDayOffset.
     */
    public static int genreFilter = 0;

    /**
     * Builds one EpgEvent from the current row using the indices in the CursorColumns made by
     * createColumnMap; the cast fails for any other ItemMarker. Several columns land in fields
     * with other names: _id in the channel number, currenttime in ref, eventid in title,
     * servicename in the event URL, movie in position, timer in priority and genre in rating.
     * onBindViewHolder reads position and priority back as the movie and timer values.
     */
    @Override
    public EpgEvent readEvent(Cursor cursor, ItemMarker map)
    {
        EpgEvent event = new EpgEvent();
        CursorColumns columns = (CursorColumns) map;
        event.setChannelNumber(cursor.getInt(columns.idColumn));
        event.ref = cursor.getString(columns.currentTimeColumn);
        event.setName(cursor.getString(columns.titleColumn));
        event.setShortName(cursor.getString(columns.descriptionColumn));
        event.setSubtitle(cursor.getString(columns.extendedDescriptionColumn));
        event.title = cursor.getString(columns.eventIdColumn);
        event.nextItem = null;
        event.setEventUrl(cursor.getString(columns.serviceNameColumn));
        event.setServiceRef(cursor.getString(columns.serviceRefColumn));

        try
        {
            // A start or end that cannot be parsed is skipped and that time is left as the new
            // EpgEvent holds it; the time label then falls back to the unknown text if formatting
            // fails.
            event.setStartTime(parseDate(cursor.getString(columns.startColumn)));
        }
        catch (ParseException e)
        {
        }

        event.setDurationMinutes(cursor.getString(columns.durationColumn));

        try
        {
            event.setEndTime(parseDate(cursor.getString(columns.endColumn)));
        }
        catch (ParseException e)
        {
        }

        event.position = cursor.getInt(columns.movieColumn);
        event.priority = cursor.getInt(columns.timerColumn);
        event.rating = cursor.getInt(columns.genreColumn);
        return event;
    }

    /**
     * Writes the static genreFilter, so it changes the genre used by the next query of every
     * adapter.
     */
    @Override
    public void setDayOffset(int offset)
    {
        genreFilter = offset;
    }

    /**
     * Column indices resolved once per cursor by createColumnMap, so readEvent does not look names
     * up for each row.
     */
    public class CursorColumns implements ItemMarker
    {
        public int idColumn;
        public int titleColumn;
        public int startColumn;
        public int endColumn;
        public int durationColumn;
        public int eventIdColumn;
        public int descriptionColumn;
        public int extendedDescriptionColumn;
        public int currentTimeColumn;
        public int serviceRefColumn;
        public int serviceNameColumn;
        public int movieColumn;
        public int timerColumn;
        public int genreColumn;
    }

    @Override
    public String getTitle()
    {
        return context8.getString(R.string.prev_event_epg);
    }

    @Override
    public String getSubtitle()
    {
        return context8.getString(R.string.next_event_epg);
    }

    /**
     * The cursor is kept open only outside repeat mode.
     */
    @Override
    public boolean keepCursorOpen()
    {
        return !repeatMode;
    }

    /**
     * Fills a row from the event at the given position. Hidden events get blank texts and hidden
     * picon, channel name, summary and date views. Visible events set name, time, summary and date
     * views again, which matters because RecyclerView reuses holders that a hidden event may have
     * blanked.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        EventViewHolder viewHolder = (EventViewHolder) holder;
        EpgEvent event = getEventAtPosition(position, true);

        if (event.hidden)
        {
            EventViewHolder.getNameView(viewHolder).setText("");
            EventViewHolder.getTimeView(viewHolder).setText("");
            EventViewHolder.getLogoButton(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getLogoTextButton(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getChannelNameView(viewHolder).setVisibility(View.GONE);
            EventViewHolder.getAfterView(viewHolder).setVisibility(View.GONE);
            // The date label is optional in the row layout, so findViewById may have left it null.
            if (EventViewHolder.getDateView(viewHolder) != null)
            {
                EventViewHolder.getDateView(viewHolder).setVisibility(View.GONE);
            }
        }
        else
        {
            // -1 means no custom size; otherwise the name takes the large size and the summary and
            // time the small one, in sp.
            if (getPiconSizeLarge() != -1)
            {
                EventViewHolder.getNameView(viewHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeLarge());
                EventViewHolder.getAfterView(viewHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeSmall());
                EventViewHolder.getTimeView(viewHolder).setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeSmall());
            }

            bindRowListeners(holder.itemView, event, false);
            holder.itemView.setOnLongClickListener(new ViewLongClickListener(this, holder.itemView, event));

            applyBackground(EventViewHolder.getLeftLayout(viewHolder));

            // Name
            EventViewHolder.getNameView(viewHolder).setText(event.getDisplayName());

            // Time
            try
            {
                // Produces text such as a formatted date followed by 20:15 - 21:00 and a trailing
                // space; any exception, such as from a null start or end, falls back to the
                // unknown text.
                Date date = event.startTime;
                EventViewHolder.getTimeView(viewHolder).setText(EpgManager.getInstance(context8).formatDate(date, false) + " " + EpgDatabase.localTimeFormat().format(date) + " - " + EpgDatabase.localTimeFormat().format(event.endTime) + " ");
            }
            catch (Exception e)
            {
                EventViewHolder.getTimeView(viewHolder).setText(R.string.unknown);
            }

            bindPicon(event.getServiceRef(), event.getEventUrl(), EventViewHolder.getLogoButton(viewHolder), EventViewHolder.getLogoTextButton(viewHolder), position, !includeUntimed, event, false, EventViewHolder.getChannelNameView(viewHolder), false, showChannelName, piconSize, largeLayout);

            Integer movedEpg = event.position;

            // A position value of 1 marks a movie row, taken from the movie column; the plot flag
            // also needs showMovie.
            boolean hasMoviePlot = showMovie && (movedEpg == 1);

            // Timer and movie buttons
            boolean timerPresent = bindTimerButton(EventViewHolder.getTimerButton(viewHolder), event, Integer.valueOf(event.priority), hasMoviePlot);
            bindMovieButton(EventViewHolder.getMovieButton(viewHolder), movedEpg == 1, event);

            // Joins short and extended description with a limit of 200 passed to formatText; an
            // empty result is replaced by the no-description string.
            String summary = EpgManager.formatText(event.shortName, event.subtitle, 200, false);

            if (summary.length() == 0)
            {
                summary = noDescriptionText;
            }

            EventViewHolder.getAfterView(viewHolder).setText(summary);
            EventViewHolder.getAfterView(viewHolder).setVisibility(View.VISIBLE);
            if (EventViewHolder.getDateView(viewHolder) != null)
            {
                EventViewHolder.getDateView(viewHolder).setVisibility(View.VISIBLE);
            }

            // The placeholder takes up the space only when bindTimerButton returns false.
            if (timerPresent)
            {
                EventViewHolder.getPlaceHolderView(viewHolder).setVisibility(View.GONE);
            }
            else
            {
                EventViewHolder.getPlaceHolderView(viewHolder).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(layoutResId, parent, false);
        return new EventViewHolder(itemView);
    }

    /**
     * Finds each row view once by id so binding needs no lookups; dateView may be null when the
     * layout lacks that id. The static getters hand the fields to onBindViewHolder.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView nameView;
        public final TextView timeView;
        public final TextView afterView;
        public final TextView dateView;

        public final ImageButton movieButton;
        public final ImageButton logoButton;
        public final Button logoTextButton;

        public final ImageButton timerButton;

        public final LinearLayout leftLayout;

        public final View placeHolderView;
        public final TextView channelNameView;

        public EventViewHolder(View view)
        {
            super(view);

            nameView = view.findViewById(R.id.eventNameLabel);
            timeView = view.findViewById(R.id.eventTimeLabel);
            afterView = view.findViewById(R.id.eventAfterlabel);
            dateView = view.findViewById(R.id.eventDateLabel);

            movieButton = view.findViewById(R.id.imageButtonMovieMini);

            logoButton = view.findViewById(R.id.imageButtonLogo);
            logoTextButton = view.findViewById(R.id.buttonLogo);

            timerButton = view.findViewById(R.id.imageButtonTimer);

            leftLayout = view.findViewById(R.id.layoutLeft);

            placeHolderView = view.findViewById(R.id.placeHolderView);

            channelNameView = view.findViewById(R.id.channelName);
        }

        public static TextView getNameView(EventViewHolder holder)
        {
            return holder.nameView;
        }

        public static TextView getTimeView(EventViewHolder holder)
        {
            return holder.timeView;
        }

        public static View getPlaceHolderView(EventViewHolder holder)
        {
            return holder.placeHolderView;
        }

        public static ImageButton getLogoButton(EventViewHolder holder)
        {
            return holder.logoButton;
        }

        public static Button getLogoTextButton(EventViewHolder holder)
        {
            return holder.logoTextButton;
        }

        public static TextView getChannelNameView(EventViewHolder holder)
        {
            return holder.channelNameView;
        }

        public static TextView getAfterView(EventViewHolder holder)
        {
            return holder.afterView;
        }

        public static TextView getDateView(EventViewHolder holder)
        {
            return holder.dateView;
        }

        public static LinearLayout getLeftLayout(EventViewHolder holder)
        {
            return holder.leftLayout;
        }

        public static ImageButton getTimerButton(EventViewHolder holder)
        {
            return holder.timerButton;
        }

        public static ImageButton getMovieButton(EventViewHolder holder)
        {
            return holder.movieButton;
        }
    }

    /**
     * Repeat mode shows the no-repeats text, a normal search the no-results text.
     */
    @Override
    public int getEmptyTextResId()
    {
        if (repeatMode)
        {
            return R.string.no_repeats;
        }

        return R.string.no_search_data_found;
    }

    /**
     * Each boolean filter is sent only when it is set and ignoreFilters is false, while
     * genreFilter is always sent. Example: filterFuture true with ignoreFilters true passes false.
     */
    @Override
    public Cursor queryCursor()
    {
        return EpgManager.getInstance(context).database.searchEvents(searchText, filterEvent, searchDescriptions, filterRecent && !ignoreFilters, filterHighlight && !ignoreFilters, filterFuture && !ignoreFilters, filterMovies && !ignoreFilters, genreFilter, filterTimers && !ignoreFilters, false, null,
                searchAllServices);
    }

    /**
     * A missing column makes getColumnIndexOrThrow throw IllegalArgumentException, so the search
     * result must contain all fourteen of these names.
     */
    @Override
    public ItemMarker createColumnMap(Cursor cursor)
    {
        CursorColumns map = new CursorColumns();
        map.idColumn = cursor.getColumnIndexOrThrow("_id");
        map.titleColumn = cursor.getColumnIndexOrThrow("title");
        map.startColumn = cursor.getColumnIndexOrThrow("start");
        map.endColumn = cursor.getColumnIndexOrThrow("end");
        map.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        map.durationColumn = cursor.getColumnIndexOrThrow("duration");
        map.serviceNameColumn = cursor.getColumnIndexOrThrow("servicename");
        map.descriptionColumn = cursor.getColumnIndexOrThrow("description");
        map.extendedDescriptionColumn = cursor.getColumnIndexOrThrow("description_extended");
        map.movieColumn = cursor.getColumnIndexOrThrow("movie");
        map.timerColumn = cursor.getColumnIndexOrThrow("timer");
        map.genreColumn = cursor.getColumnIndexOrThrow("genre");
        map.currentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
        map.eventIdColumn = cursor.getColumnIndexOrThrow("eventid");
        return map;
    }

    /**
     * After the base scroll, saves the scroll position under this adapter's tag when callbacks
     * exist, then refreshes with largeLayout false.
     */
    @Override
    public void scrollToPosition(int position)
    {
        super.scrollToPosition(position);

        if (callbacks != null)
        {
            callbacks.saveScrollPosition(this.recyclerView, this.tag);
        }

        refreshAtFirstVisible((ServiceGroup) null, (Service2) null, false);
    }

    /**
     * Selection works only when clickable; the return value tells the caller whether the request
     * was handled.
     */
    @Override
    public boolean toggleSelection(final View view, EpgEvent event)
    {
        if (clickable)
        {
            super.toggleSelection(view, event);
            return true;
        }

        return false;
    }

    /**
     * Broadcasts the total count as EPG_SEARCH_COUNT on every page change, then queues a
     * background task carrying the search text.
     */
    @Override
    public void onPageItemsChanged(int totalListCount2, List<EpgEvent> pageItems)
    {
        EpgManager.getInstance(context8).notifyListeners("EPG_SEARCH_COUNT", Integer.valueOf(totalListCount2));

        if (!repeatMode)
        {
            // Repeat searches are not saved as search queries
            TextTask textTask = new TextTask("Save search query: " + searchText, BaseTask.TaskPriority.BACKGROUND, searchText);
            TaskManager.getInstance(context8).addTask(textTask);
        }
    }

    /**
     * Uses the message hook to replace the search text; nothing is displayed.
     */
    @Override
    public void showMessage(String text)
    {
        searchText = text;
    }

    /**
     * Also counts two events as the same when o1 has a non-null service ref and display name and
     * both match o2 along with the start seconds. Example: two rows of one service starting at the
     * same second with the same name match even when the base check fails.
     */
    @Override
    public boolean sameEvent(EpgEvent o1, EpgEvent o2)
    {
        return super.sameEvent(o1, o2) || ((o1.getServiceRef() != null) && o1.getServiceRef().equals(o2.getServiceRef()) && (o1.getStartSeconds() == o2.getStartSeconds()) && (o1.getDisplayName() != null) && o1.getDisplayName().equals(o2.getDisplayName()));
    }

    /**
     * Always reports selection mode.
     */
    @Override
    public boolean isSelectionMode()
    {
        return true;
    }
}
