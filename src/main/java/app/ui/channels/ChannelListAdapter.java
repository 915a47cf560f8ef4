/*
 * Cursor adapter for a channel list whose rows come from a database query filtered by the hidden
 * flag, the profile id, the search text and the current channel. The constructor starts the first
 * load in LoadChannelsTask. showMessage stores new search text and starts another load unless
 * reloading is set, and a finishing task starts a follow-up load when the text changed while it
 * ran. Each bound row becomes a Service2 built from the title and ref columns. In checkable mode,
 * selections live in the static checkedRefs map, shared by every adapter instance.
 */
package app.ui.channels;

import app.listeners.Preferences;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.epg.list.EpgCursorAdapter;
import app.epg.list.PagerHost;
import app.model2.EpgEvent;
import app.model2.Indexable;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;

import java.util.HashMap;

public class ChannelListAdapter extends EpgCursorAdapter {

    /**
     * Keys are the refs of checked services; the Boolean values are not read here. Because the map
     * is static, selections carry over to later adapters until one is built with clearChecked.
     */
    public static HashMap<String, Boolean> checkedRefs = new HashMap<>();
    public final Context context3;
    public final boolean checkable;
    public final boolean includeHidden;
    public Service2 channel;
    /**
     * Starts empty, so the first load applies no text filter. The background query reads this
     * field at the time it runs.
     */
    public String searchText = "";
    /**
     * Most recently started load task; it is replaced by every new load, including the follow-ups
     * started from onPostExecute.
     */
    public LoadChannelsTask loadTask3;
    /**
     * While true, showMessage only stores the text and starts no load. onPostExecute sets it back
     * to false once a load finishes with text matching the adapter's.
     */
    public boolean reloading = false;

    public ChannelListAdapter(Context context, int layout, Activity activity,
                              DreamFragment parentFragment, ListView parentListView,
                              Service2 channel, boolean includeHidden,
                              boolean checkable, boolean clearChecked, PagerHost pagerFragment, int sourceType) {
        // Passes no cursor and empty column arrays; rows get their cursor later through
        // changeCursor in LoadChannelsTask and are filled in bindView.
        super(context, layout, null, new String[]{}, new int[]{}, 0, activity, parentFragment,
              parentListView, pagerFragment, sourceType);

        this.channel = channel;
        context3 = context;
        this.includeHidden = includeHidden;
        this.checkable = checkable;
        // Needed because checkedRefs is static: without clearing, checks made in an earlier
        // adapter would show up as checked here.
        if (clearChecked) {
            checkedRefs.clear();
        }
        // The first load starts at once with the empty search text, so rows appear only after its
        // onPostExecute swaps in the cursor.
        loadTask3 = new LoadChannelsTask(this, context, channel, includeHidden, searchText, null);
        loadTask3.execute();
    }

    /**
     * Builds a Service2 for the cursor's current row, putting the title into the event URL and the
     * ref into the service ref. Without a holder the column indexes are looked up by name; with
     * one, the holder's cached indexes are used.
     */
    @Override
    public EpgEvent attachCursor(Cursor cursor, Indexable cursorHolder) {
        Service2 service = new Service2();
        if (cursorHolder == null) {
            service.setEventUrl(cursor.getString(cursor.getColumnIndex("title")));
            service.setServiceRef(cursor.getString(cursor.getColumnIndex("ref")));
        } else {
            final BouquetItemHolder holder = (BouquetItemHolder) cursorHolder;
            service.setEventUrl(cursor.getString(holder.nameColumn));
            service.setServiceRef(cursor.getString(holder.refColumn));
        }
        return service;
    }

    /**
     * Rebuilds the row's Service2 the same way attachCursor does, then sets the row background,
     * the click handling for the current mode, and the name text.
     */
    public void bindView(final View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // The holder carries the row's views and the cached title and ref column indexes set up in
        // createViewHolder.
        BouquetItemHolder holder = (BouquetItemHolder) getViewHolder(view, cursor);

        final Service2 service = new Service2();

        if (holder == null) {
            service.setEventUrl(cursor.getString(cursor.getColumnIndex("title")));
            service.setServiceRef(cursor.getString(cursor.getColumnIndex("ref")));
        } else {
            service.setEventUrl(cursor.getString(holder.nameColumn));
            service.setServiceRef(cursor.getString(holder.refColumn));
        }

        // Runs on every bind, because a row view may be reused for a different service.
        updateRowBackground(view, service);

        // In checkable mode the checkbox is checked exactly when the service ref is a key in
        // checkedRefs, and both the checkbox and the whole row get listeners for this row's
        // service.
        if (checkable) {
            holder.selectCheck.setVisibility(checkable ? View.VISIBLE : View.GONE);
            holder.selectCheck.setChecked(checkedRefs.containsKey(service.getServiceRef()));
            holder.selectCheck.setOnClickListener(new ServiceCheckClickListener(this, service));

            // Listeners are set again on every bind so a reused view never acts on the service of
            // the row it showed before.
            view.setOnClickListener(new ServiceRowClickListener(this, holder, service));
        } else {
            // Outside checkable mode a row click goes to ServiceClickListener, and the checkbox's
            // visibility is not changed here.
            view.setOnClickListener(new ServiceClickListener(this, service));
        }

        // The name is read again through the holder's column index, and a null title is shown as
        // empty text.
        String text = cursor.getString(holder.nameColumn);
        if (text == null) {
            text = "";
        }

        holder.nameText.setText(text);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        view = super.getView(position, convertView, parent);

        return view;
    }

    public void refresh() {
    }

    /**
     * Runs the same query as LoadChannelsTask, but synchronously on the calling thread, using the
     * adapter's current hidden flag, profile id, search text and channel.
     */
    public Cursor queryCursor() {
        return EpgManager.getInstance(context3).database.query(true, includeHidden,
                                                                Preferences.getInstance(context3).getCustomProfileId(), searchText, channel);
    }

    /**
     * Caches the row views and column indexes for one row.
     */
    public Indexable createViewHolder(Cursor cursor, View view) {
        BouquetItemHolder holder = new BouquetItemHolder();
        // With a null view only the column indexes are filled in.
        if (view != null) {
            holder.nameText = (TextView) view.findViewById(R.id.text1);
            holder.selectCheck = (CheckBox) view.findViewById(R.id.checkBoxCheck);
        }

        // getColumnIndexOrThrow makes a cursor that lacks the title or ref column fail here with
        // IllegalArgumentException.
        holder.nameColumn = cursor.getColumnIndexOrThrow("title");
        holder.refColumn = cursor.getColumnIndexOrThrow("ref");
        return holder;
    }

    /**
     * Here the message is the search text. It is always stored, and a load starts only when
     * reloading is false. Typing "a" then "ab" quickly starts two tasks, each querying with the
     * adapter's text at the moment it runs.
     */
    @Override
    public void showMessage(String text) {
        searchText = text;
        if (!reloading) {
            loadTask3 = new LoadChannelsTask(this, context3, channel, includeHidden, text, null);
            loadTask3.execute();
        }
    }

    /**
     * Background load that may refresh the channel's services in the database and then queries the
     * rows. onPostExecute installs the cursor and starts a follow-up load if the search text moved
     * on.
     */
    static class LoadChannelsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Text this task was started with. It decides whether the channel refresh runs and whether
         * a follow-up load is needed, while the query itself reads the adapter's current text.
         */
        public final String searchText;
        public final ChannelListAdapter adapter;
        public final Context context;
        public Cursor result;
        public Service2 channel;
        public boolean keepHidden;

        /**
         * The last constructor argument is not kept.
         */
        public LoadChannelsTask(ChannelListAdapter adapter, Context context, Service2 mainChannel, boolean keepHidden, String searchTex, ServiceCheckClickListener serviceCheckClickListener) {
            this.context = context;
            this.adapter = adapter;
            this.channel = mainChannel;
            this.keepHidden = keepHidden;
            this.searchText = searchTex;
        }

        public Void doInBackground(Void... params) {
            // Services are fetched from Enigma2Client and written to the database only for a load
            // with empty search text, so typing a filter never repeats the fetch.
            // Integer.valueOf(channel.title) needs a numeric title; any other title throws
            // NumberFormatException in the background.
            if (channel != null && searchText.length() == 0) {
                EpgManager.getInstance(context).database.updateChannel(Enigma2Client
                                                                               .getInstance().getServices(channel.getServiceRef()), Integer.valueOf(channel.title), Preferences.getInstance(context).getCustomProfileId(), keepHidden);
            }
            // Reads the adapter's fields rather than the task's own, so the query uses any search
            // text set after the task started.
            result = EpgManager.getInstance(adapter.context3).database.query(true, adapter.includeHidden,
                                                                              Preferences.getInstance(adapter.context3).getCustomProfileId(), adapter.searchText, adapter.channel);
            return null;
        }

        public void onPreExecute() {
        }

        public void onPostExecute(Void aVoid) {
            // A null result leaves the current cursor in place, and exceptions from changeCursor
            // are swallowed.
            if (result != null) {
                try {
                    adapter.changeCursor(result);
                } catch (Exception e) {
                }
            }

            // Runs even when no new cursor was installed.
            adapter.notifyDataSetChanged();
            // The search text changed while loading: load again with the current text
            if (!adapter.searchText.equals(searchText)) {
                // A task started with "a" that finishes after the text became "ab" starts a new
                // task with "ab". The chain stops once a task finishes with text equal to the
                // adapter's.
                adapter.loadTask3 = new LoadChannelsTask(adapter, adapter.context3, adapter.channel, adapter.includeHidden, adapter.searchText, null);
                adapter.loadTask3.execute();
            } else {
                // Only a load whose text still matches clears the reloading flag.
                adapter.reloading = false;
            }

            // Sent after every finished load, including one that has just started a follow-up, and
            // always with a null value.
            EpgManager.getInstance(adapter.context3).notifyListeners("PROVIDER_SERVICES_AVAILABLE", null);
        }
    }
}
