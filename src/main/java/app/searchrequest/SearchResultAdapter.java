/*
 * Shows search-request events in a ListView through a cursor adapter whose cursor is loaded off
 * the UI thread. The constructor starts LoadResultsTask. Its doInBackground queries the database,
 * broadcasts the row count and preloads picons. Its onPostExecute swaps in the cursor, restores
 * the saved scroll position and shows the empty view when nothing matched. Column indexes live in
 * a ViewHolder, which bindView uses to fill a row and attachCursor uses to build an EpgEvent.
 * scrollToPosition saves the position and reruns the load, so a refresh returns to the same spot.
 */
package app.searchrequest;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.epg.list.EpgCursorAdapter;
import app.database.EpgDatabase;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Indexable;

import de.zenrotec.dreamepg.free.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class SearchResultAdapter extends EpgCursorAdapter {

    /**
     * Read once from profile settings in the constructor, default false, and passed to bindPicon
     * for every row.
     */
    public final boolean showChannelName;

    public final boolean showChannelNumber;

    /**
     * May be null, in which case an empty result just leaves the list showing.
     */
    public final TextView emptyView;

    public final SearchQuery searchContext;

    /**
     * A static nested class that holds the adapter explicitly; result is written on the background
     * thread and read in onPostExecute.
     */
    private static class LoadResultsTask extends AsyncTask<Void, Void, Void> {

        public final Context context;

        public Cursor result;

        public final SearchResultAdapter adapter;

        public LoadResultsTask(SearchResultAdapter adapter, Context ctx, SearchQuery searchContext,
                               SearchPlaceholderE tf) {

            this.context = ctx;
            this.adapter = adapter;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void v) {

            // Runs on the UI thread, where the adapter and list must be changed; a null result is
            // handed to changeCursor as it is.
            adapter.changeCursor(result);

            // The saved position is keyed by the list view's id and the filter text; a negative
            // value means nothing was saved, so the list is not moved.
            int pos = adapter.selectionListener.getScrollPosition(((ListView) adapter.listView).getId(),
                    adapter.filterText);
            if (pos >= 0) {
                ((ListView) adapter.listView).setSelectionFromTop(
                        pos, 0);
                adapter.selectionListener.updateRefreshState((ListView) adapter.listView);
            }
            if (adapter.emptyView != null) {
                // Only the empty case is handled here: the message is set, the list is hidden, and
                // the empty view is raised above it.
                if (result == null || result.getCount() == 0) {
                    adapter.emptyView.setText(adapter.activity.getString(
                            R.string.no_search_data_found_searchrequest));
                    ((ListView) adapter.listView).setVisibility(View.GONE);
                    adapter.emptyView.setVisibility(View.VISIBLE);
                    adapter.emptyView.bringToFront();
                }
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            // A blocking database query, which is why it runs here rather than on the UI thread;
            // the page number comes from the static SearchRequestDetailFragment.pageIndex.
            result = EpgManager.getInstance(adapter.context).database.getSearchRequestEvents(
                    adapter.searchContext, SearchRequestDetailFragment.pageIndex, false);

            // Load the picons of the found services
            if (result != null) {

                // Collects the serviceref of every row so their picons load before binding, and
                // announces the row count under "SEARCHREQUEST_PREVIEW_COUNT".
                List<String> picons = EpgManager.getInstance(context).readColumnValues(
                        result, "serviceref");
                EpgManager.getInstance(context).notifyListeners(
                        "SEARCHREQUEST_PREVIEW_COUNT",
                        result.getCount());
                EpgManager.getInstance(context).loadPicons(picons);
            }

            return null;
        }


    }

    public SearchResultAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
                               Activity activity, DreamFragment listener, ListView listView,
                               SearchQuery searchQuery, TextView emptyView, String filterText,
                               BasePagerAdapter pager, int pageSize) {

        // The cursor c is shown only until the background load replaces it.
        super(context, layout, c, from, to, flags, activity, listener, listView, pager, pageSize);
        this.filterText = filterText;
        this.searchContext = searchQuery;
        this.emptyView = emptyView;
        Preferences.getInstance(context).getProfileInt("picon_size", 0);
        // Keys are made profile-specific, so each profile keeps its own channel name and number
        // choice.
        String settingName = Preferences.getInstance(context).toProfileKey
                ("show_channel_name");
        showChannelName = Preferences.getInstance(context).getPrefs().getBoolean
                (settingName, false);
        String settingName2 = Preferences.getInstance(context).toProfileKey
                ("show_channel_number");
        showChannelNumber = Preferences.getInstance(context).getPrefs().getBoolean
                (settingName2, false);

        // Started last because the task reads searchContext, filterText and emptyView from this
        // adapter, and these must already be set.
        new LoadResultsTask(this, this.context, searchContext, null).execute();

    }


    /**
     * Looks up the row's views when a view is given, then resolves every column index.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the query
     * must return all twelve columns.
     */
    @Override
    public Indexable createViewHolder(Cursor cursor, View view) {
        ViewHolder holder = new ViewHolder();
        if (view != null) {
            holder.nameLabel = (TextView) view.findViewById(R.id.eventNameLabel);
            holder.timeLabel = (TextView) view.findViewById(R.id.eventTimeLabel);
            holder.afterLabel = (TextView) view.findViewById(R.id.eventAfterlabel);

            TextView dateLabel = (TextView) view.findViewById(R.id.eventDateLabel);
            holder.logoImageButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
            holder.logoButton = (Button) view.findViewById(R.id.buttonLogo);
            holder.timerButton = (ImageButton) view.findViewById(R.id.imageButtonTimer);
            holder.movieButton = (ImageButton) view.findViewById(R.id.imageButtonMovieMini);
            holder.placeHolderView = view.findViewById(R.id.placeHolderView);

        }

        holder.titleIndex = cursor.getColumnIndexOrThrow("title");
        holder.startIndex = cursor.getColumnIndexOrThrow("start");
        holder.endIndex = cursor.getColumnIndexOrThrow("end");
        holder.durationIndex = cursor.getColumnIndexOrThrow("duration");
        holder.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
        holder.serviceNameIndex = cursor.getColumnIndexOrThrow("servicename");
        holder.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        holder.extendedDescriptionIndex = cursor.getColumnIndexOrThrow("description_extended");
        holder.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
        holder.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");
        holder.movieIndex = cursor.getColumnIndexOrThrow("movie");
        holder.timerIndex = cursor.getColumnIndexOrThrow("timer");

        return holder;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ViewHolder holder = (ViewHolder) getViewHolder(view, cursor);

        // Builds the row's event with the same column-to-field pairing as attachCursor, so the row
        // listeners see the same data that attachCursor callers get.
        EpgEvent e = new EpgEvent();
        e.ref = cursor.getString(holder.currentTimeIndex);
        e.setName(cursor.getString(holder.titleIndex));
        e.setShortName(cursor.getString(holder.descriptionIndex));
        e.setSubtitle(cursor.getString(holder.extendedDescriptionIndex));
        e.title = cursor.getString(holder.eventIdIndex);
        e.nextItem = null;
        e.setEventUrl(cursor.getString(holder.serviceNameIndex));
        e.setServiceRef(cursor.getString(holder.serviceRefIndex));
        // An unparseable start or end time is ignored and leaves that time unset on the event; the
        // duration is passed on as the raw column string.
        try {
            e.setStartTime(parseDate(cursor.getString(holder.startIndex)));
        } catch (ParseException ex) {
        }
        e.setDurationMinutes(cursor.getString(holder.durationIndex));
        try {
            e.setEndTime(parseDate(cursor.getString(holder.endIndex)));
        } catch (ParseException ex) {
        }

        bindRowListeners(view, e);

        holder.nameLabel.setText(cursor.getString(holder.titleIndex));
        try {
            // The label joins the date, start time, end time and the o'clock suffix; if either
            // time fails to parse, the whole label falls back to the unknown string.
            final Date d = parseDate(cursor.getString(holder.startIndex));
            holder.timeLabel.setText(EpgManager.getInstance(context).formatDate(
                    d, false) + " " +
                    EpgDatabase.localTimeFormat().format(d) + " - "
                    + EpgDatabase.localTimeFormat().format(parseDate(
                    cursor.getString(holder.endIndex)))
                    + " "
                    + context.getString(R.string.oclock));
        } catch (ParseException ex) {
            holder.timeLabel.setText(R.string.unknown);
        }
        bindPicon(cursor.getString(holder.serviceRefIndex),
                cursor.getString(holder.serviceNameIndex), holder.logoImageButton, holder.logoButton,
                cursor.getPosition(), false, holder.dateLabel,
                showChannelNumber, showChannelName, -1, largeScreen);

        // Show timer if available
        if (bindTimerButton(holder.timerButton, e, cursor.getInt(holder
                .timerIndex), false)) {
            // bindTimerButton returned true, so the placeholder view is hidden; otherwise the
            // placeholder is shown.
            holder.placeHolderView.setVisibility(View.GONE);
        } else {
            holder.placeHolderView.setVisibility(View.VISIBLE);
        }

        holder.afterLabel.setText(EpgManager.formatText(cursor.getString(holder
                        .descriptionIndex),
                cursor.getString(holder.extendedDescriptionIndex), 200,
                false));


    }


    /**
     * Runs the same query as LoadResultsTask.doInBackground, but on whichever thread calls it.
     */
    @Override
    public Cursor queryCursor() {
        return EpgManager.getInstance(context).database.getSearchRequestEvents(
                searchContext, SearchRequestDetailFragment.pageIndex, false);
    }


    @Override
    public boolean isSelectionMode() {
        return false;
    }


    /**
     * Rows never take part in selection; returning false reports the click as not handled.
     */
    @Override
    public boolean toggleSelection(View view, EpgEvent item) {
        return false;
    }

    /**
     * Creates a new EpgEvent from the cursor's current row using the holder's indexes; the cursor
     * must already be on a row.
     */
    @Override
    public EpgEvent attachCursor(Cursor cursor, Indexable viewHolder) {
        ViewHolder holder = (ViewHolder) viewHolder;
        EpgEvent e = new EpgEvent();
        e.ref = cursor.getString(holder.currentTimeIndex);
        e.setName(cursor.getString(holder.titleIndex));
        e.setShortName(cursor.getString(holder.descriptionIndex));
        e.setSubtitle(cursor.getString(holder.extendedDescriptionIndex));
        e.title = cursor.getString(holder.eventIdIndex);
        e.nextItem = null;
        e.setEventUrl(cursor.getString(holder.serviceNameIndex));
        e.setServiceRef(cursor.getString(holder.serviceRefIndex));
        try {
            e.setStartTime(parseDate(cursor.getString(holder.startIndex)));
        } catch (ParseException ex) {
        }
        e.setDurationMinutes(cursor.getString(holder.durationIndex));
        try {
            e.setEndTime(parseDate(cursor.getString(holder.endIndex)));
        } catch (ParseException ex) {
        }
        return e;
    }

    /**
     * Ignores position: the current scroll is saved under the filter text, then a full reload runs
     * and onPostExecute scrolls back to the saved spot.
     */
    @Override
    public void scrollToPosition(int position) {

        selectionListener.saveScrollPosition((ListView) listView, filterText);

        // Trigger full refresh
        new LoadResultsTask(this, context, searchContext, null).execute();


    }

    /**
     * Row holder: the event columns, looked up once per cursor, and the row's views.
     */
    public static class ViewHolder implements Indexable {
        public int titleIndex;
        public int startIndex;
        public int endIndex;
        public int durationIndex;
        public int currentTimeIndex;
        public int descriptionIndex;
        public int extendedDescriptionIndex;
        public int serviceNameIndex;
        public int serviceRefIndex;
        public int eventIdIndex;
        public int timerIndex;
        public int movieIndex;
        public TextView nameLabel;
        public TextView timeLabel;
        public TextView afterLabel;
        public TextView dateLabel;
        public Button logoButton;
        public ImageButton logoImageButton;
        public ImageButton timerButton;
        public ImageButton movieButton;
        public View placeHolderView;
    }
}
