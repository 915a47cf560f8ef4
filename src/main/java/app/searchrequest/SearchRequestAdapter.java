/*
 * Lists the saved search requests from the EPG database and restarts the load whenever the list
 * must be refreshed. The constructor starts a LoadCursorTask, which queries on a background thread
 * and then, on the UI thread, swaps in the cursor, restores the saved scroll position and shows or
 * hides the empty-list label. createViewHolder resolves the column indexes. bindView and
 * attachCursor both use them to turn the current row into a SearchQuery; bindView also attaches
 * the click listeners and fills three labels. scrollToPosition saves the scroll position first and
 * then reloads the list.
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
import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.epg.list.EpgCursorAdapter;
import app.model2.EpgEvent;
import app.model2.Indexable;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;

public class SearchRequestAdapter extends EpgCursorAdapter {

    /**
     * Used by queryCursor and LoadCursorTask to reach the EpgManager database.
     */
    private Context context;

    /**
     * Supplies string resources to bindView and to the task's empty-list label.
     */
    public Activity activity;

    public SearchRequestAdapter(final Context context, final int layout, final Cursor c, final String[] from, final int[] to, int flags, final Activity activity, final DreamFragment selectionListener, final View listView, final boolean scrollTo, final String filterText, BasePagerAdapter groupAdapter, int titleRes) {
        super(context, layout, c, from, to, flags, activity, selectionListener, listView, groupAdapter, titleRes);

        new ArrayList<>();
        new ArrayList<>();
        this.context = context;
        this.activity = activity;
        this.filterText = filterText;

        EpgManager.getInstance(this.context).getThemeAttrColor(R.attr.color_text_title);
        EpgManager.getInstance(this.context).getThemeAttrColor(R.attr.color_text_title_disabled);
        // The load starts in the constructor, so listView must not be null here. loadTask holds
        // the running task until its onPostExecute sets it back to null.
        this.loadTask = new LoadCursorTask(this, this.context, listView.getId());
        ((LoadCursorTask) this.loadTask).execute();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);

        // The cast needs the holder made by createViewHolder below, which carries the column
        // indexes used by the reads that follow.
        ViewHolder holder = (ViewHolder) this.getViewHolder(view, cursor);

        // This column-to-field mapping is the same as in attachCursor and must be kept in step
        // with it. For example, an enabled value of 1 gives true, and 0 or any other value gives
        // false.
        SearchQuery result = new SearchQuery();
        result.title2 = cursor.getString(holder.titleColumn);
        result.channelRef2 = cursor.getString(holder.matchColumn);
        result.enabled2 = cursor.getInt(holder.enabledColumn) == 1;
        result.serviceRef4 = cursor.getString(holder.dtFromColumn);
        result.eventId = cursor.getString(holder.dtToColumn);
        result.startTime3 = cursor.getString(holder.endTimeColumn);
        result.endTime3 = cursor.getString(holder.lastBeginColumn);
        // Only the integer 1 in the fulltext column sets repeatFlag.
        result.repeatFlag = 1 == cursor.getInt(holder.fullTextColumn);
        result.setServicesString(cursor.getString(holder.serviceRefsColumn));
        result.setBouquetsString(cursor.getString(holder.bouquetsColumn));
        result.setExcludeFiltersString(cursor.getString(holder.excludeColumn));
        result.setIncludeFiltersString(cursor.getString(holder.includeColumn));
        result.repeatCount = cursor.getInt(holder.typeColumn);

        // Each bind gives the row new listeners for the SearchQuery read from its own row, so a
        // reused row view never keeps the previous row's request.
        view.setOnClickListener(new ResultClickListener(this, result));
        view.setOnLongClickListener(new ResultLongClickListener(this, result));

        updateRowBackground(view, result);

        TextView txt = holder.titleView;
        // A null title is shown as an empty string, not as "null".
        txt.setText(cursor.getString(holder.titleColumn) == null ? "" : cursor.getString(holder.titleColumn));

        txt = holder.timeView;
        // The search label text is followed by the match value. In Java string concatenation, a
        // null match adds the text "null".
        txt.setText(
                activity.getResources().getString(R.string.autotimer_search)
                        + result.channelRef2);

        txt = holder.afterView;
        // The enabled flag chooses which of two notification strings is shown.
        if (result.enabled2)
            txt.setText(context.getString(R.string.sr_notification_enabled));
        else
            txt.setText(context.getString(R.string.sr_notification_disabled));
    }

    @Override
    public Cursor queryCursor() {
        // Unlike LoadCursorTask, this query runs on whatever thread calls queryCursor.
        EpgDatabase database = EpgManager.getInstance(context).database;

        Cursor cursor;
        cursor = database.querySearchRequests();
        return cursor;
    }

    @Override
    public EpgEvent attachCursor(Cursor cursor, Indexable holder) {
        // Builds the event from the row the cursor is currently on, with no view involved.
        SearchQuery result = new SearchQuery();
        ViewHolder aholder = (ViewHolder) holder;
        result.title2 = cursor.getString(aholder.titleColumn);
        result.channelRef2 = cursor.getString(aholder.matchColumn);
        result.enabled2 = cursor.getInt(aholder.enabledColumn) == 1;
        result.serviceRef4 = cursor.getString(aholder.dtFromColumn);
        result.eventId = cursor.getString(aholder.dtToColumn);
        result.startTime3 = cursor.getString(aholder.endTimeColumn);
        result.endTime3 = cursor.getString(aholder.lastBeginColumn);
        result.repeatFlag = 1 == cursor.getInt(aholder.fullTextColumn);
        result.setServicesString(cursor.getString(aholder.serviceRefsColumn));
        result.setBouquetsString(cursor.getString(aholder.bouquetsColumn));
        result.setExcludeFiltersString(cursor.getString(aholder.excludeColumn));
        result.setIncludeFiltersString(cursor.getString(aholder.includeColumn));
        result.repeatCount = cursor.getInt(aholder.typeColumn);
        return result;
    }

    @Override
    public Indexable createViewHolder(Cursor cursor, View view) {
        ViewHolder holder = new ViewHolder();

        // With a null view the label fields stay null, but the column indexes are still resolved,
        // so attachCursor can still use the holder.
        if (view != null) {
            holder.titleView = view.findViewById(R.id.eventNameLabel);
            holder.timeView = view.findViewById(R.id.eventTimeLabel);
            holder.afterView = view.findViewById(R.id.eventAfterlabel);

            ImageButton imageLogo = view.findViewById(R.id.imageButtonLogo);
            ImageButton imageStatus = view.findViewById(R.id.imageButtonStatus);
            Button buttonLogo = view.findViewById(R.id.buttonLogo);
        }

        // take the cursor and get the columns offsets
        holder.titleColumn = cursor.getColumnIndexOrThrow("title");
        holder.matchColumn = cursor.getColumnIndexOrThrow("match");
        holder.enabledColumn = cursor.getColumnIndexOrThrow("enabled");
        holder.dtFromColumn = cursor.getColumnIndexOrThrow("dt_from");
        holder.dtToColumn = cursor.getColumnIndexOrThrow("dt_to");
        holder.lastBeginColumn = cursor.getColumnIndexOrThrow("lastbegin");
        holder.endTimeColumn = cursor.getColumnIndexOrThrow("endtime");
        holder.serviceRefsColumn = cursor.getColumnIndexOrThrow("servicerefs");
        holder.bouquetsColumn = cursor.getColumnIndexOrThrow("bouquets");
        holder.fullTextColumn = cursor.getColumnIndexOrThrow("fulltext");
        holder.excludeColumn = cursor.getColumnIndexOrThrow("exclude");
        holder.includeColumn = cursor.getColumnIndexOrThrow("include");
        holder.typeColumn = cursor.getColumnIndexOrThrow("type");
        return holder;
    }

    @Override
    public void bindRowListeners(View view, EpgEvent currentEvent) {
        // Attaches the same pair of listeners as bindView, but for an event that has already been
        // built.
        view.setOnClickListener(new ResultClickListener(this, currentEvent));
        view.setOnLongClickListener(new ResultLongClickListener(this, currentEvent));
    }

    @Override
    public void scrollToPosition(int position) {
        // Saving the position before reloading lets onPostExecute restore it, using the same list
        // id and filterText key.
        if (this.selectionListener != null) {
            this.selectionListener.saveScrollPosition((ListView) this.listView, filterText);
        }

        // Replaces loadTask with a new task that runs the query again.
        this.loadTask = new LoadCursorTask(this, this.context, position);
        ((LoadCursorTask) this.loadTask).execute();
    }

    @Override
    public void setDayOffset(int newOffset) {
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_actionbar_searchrequest;
    }

    @Override
    public boolean isSelectionMode() {
        // This list is always in selection mode.
        return true;
    }

    /**
     * Being static, the task holds only its explicit adapter reference and not an implicit outer
     * instance.
     */
    private static class LoadCursorTask extends AsyncTask<Void, Void, Void> {
        private final SearchRequestAdapter adapter;
        public Cursor cursor;

        public LoadCursorTask(SearchRequestAdapter adapter, Context applicationContext, int listViewId) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(final Void... params) {

            try {
                // Any exception is discarded, which leaves cursor null. onPostExecute then treats
                // the list as empty.
                cursor = EpgManager.getInstance(adapter.context).database.querySearchRequests();
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {

            // Setting loadTask to null marks the load as finished.
            adapter.loadTask = null;

            // Puts the new cursor into the list. A null cursor leaves the list empty.
            adapter.changeCursor(cursor);

            if (adapter.selectionListener != null) {
                // A negative position means nothing was saved for this list id and filter, and
                // then the list is not scrolled.
                int scrollPosition = adapter.selectionListener.getScrollPosition(adapter.listView.getId(), adapter.filterText);
                if (scrollPosition >= 0) {

                    ((ListView) adapter.listView).setSelectionFromTop(scrollPosition, 0);
                    adapter.selectionListener.updateRefreshState((ListView) adapter.listView);
                }
            }

            if (adapter.getTitleView() != null) {
                // If the cursor is null or has zero rows, the label shows the no-search-requests
                // message; otherwise the label is hidden.
                if (cursor == null || cursor.getCount() == 0) {
                    adapter.getTitleView().setText(adapter.activity.getString(R.string.sr_no_searchrequests));
                    adapter.getTitleView().setVisibility(TextView.VISIBLE);
                } else
                    adapter.getTitleView().setVisibility(TextView.GONE);
            }
        }
    }

    /**
     * Row holder: the search request columns, looked up once per cursor, and the row's labels.
     */
    public static class ViewHolder implements Indexable {
        public int titleColumn;
        public int typeColumn;
        public int matchColumn;
        public int fullTextColumn;
        public int includeColumn;
        public int excludeColumn;
        public int serviceRefsColumn;
        public int bouquetsColumn;
        public int dtFromColumn;
        public int dtToColumn;
        public int endTimeColumn;
        public int lastBeginColumn;
        public int enabledColumn;
        public TextView titleView;
        public TextView timeView;
        public TextView afterView;
    }
}
