/*
 * Shows rows from the database's provider cursor for the custom profile, filtered by the query
 * text. Loads run in ProviderCursorTask, which swaps in the new cursor and redraws the list.
 * showMessage records a new query and starts a load only when no load is pending. When a task
 * finishes, it reloads if the query changed meanwhile, and otherwise clears pending. An empty
 * unfiltered result asks for fresh provider data. Any other result announces that provider info is
 * available.
 */
package app.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.EpgCursorAdapter;
import app.epg.list.PagerHost;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Indexable;
import app.model2.Service2;
import app.tasks.BaseTask;
import app.tasks.ProviderReloadTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

public class ProviderCursorAdapter extends EpgCursorAdapter {
    public final Context context2;
    /**
     * The most recently started load task.
     */
    public ProviderCursorTask loadTask2;
    public final boolean radioMode;
    /**
     * The current filter text. It starts empty, so the first load is unfiltered.
     */
    public String query = "";
    /**
     * Set by the constructor's load and cleared when a load finishes for the current query. While
     * it is set, showMessage only records the query.
     */
    public boolean pending = false;

    public ProviderCursorAdapter(Context context, int i, Activity activity, DreamFragment downloadListener, ListView listView, boolean z, PagerHost pagerHost, int i2) {
        super(context, i, null, new String[0], new int[0], 0, activity, downloadListener, listView, pagerHost, i2);
        this.context2 = context;
        this.radioMode = z;
        this.loadTask2 = new ProviderCursorTask(this, context, z, this.query, null);
        this.pending = true;
        this.loadTask2.execute(new Void[0]);
    }

    @Override
    public EpgEvent attachCursor(Cursor cursor, Indexable indexable) {
        // With a null holder, columns are looked up by name on every call; otherwise the holder's
        // cached indexes are used. The _id becomes the title as text, so 42 gives "42".
        Service2 service2 = new Service2();
        if (indexable == null) {
            service2.setEventUrl(cursor.getString(cursor.getColumnIndex("title")));
            service2.setServiceRef(cursor.getString(cursor.getColumnIndex("ref")));
            service2.title = "" + cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            BouquetItemHolder bouquetItemHolder = (BouquetItemHolder) indexable;
            service2.setEventUrl(cursor.getString(bouquetItemHolder.nameColumn));
            service2.setServiceRef(cursor.getString(bouquetItemHolder.refColumn));
            service2.title = "" + cursor.getInt(bouquetItemHolder.extraColumn);
        }
        return service2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        BouquetItemHolder bouquetItemHolder = (BouquetItemHolder) getViewHolder(view, cursor);
        // The row background comes from a Service2 built from the same cursor row.
        updateRowBackground(view, (Service2) attachCursor(cursor, bouquetItemHolder));
        String string = cursor.getString(bouquetItemHolder.nameColumn);
        // A null title shows as empty text.
        if (string == null) {
            string = "";
        }
        bouquetItemHolder.nameText.setText(string);
    }

    @Override
    public Cursor queryCursor() {
        // Runs the same query as ProviderCursorTask, with the current filter text.
        return EpgManager.getInstance(this.context2).database.getProviderCursor(false, this.radioMode, Preferences.getInstance(this.context2).getCustomProfileId(), this.query, null);
    }

    @Override
    public Indexable createViewHolder(Cursor cursor, View view) {
        BouquetItemHolder bouquetItemHolder = new BouquetItemHolder();
        if (view != null) {
            bouquetItemHolder.nameText = (TextView) view.findViewById(R.id.text1);
        }
        // getColumnIndexOrThrow throws IllegalArgumentException when title, ref or _id is missing.
        bouquetItemHolder.nameColumn = cursor.getColumnIndexOrThrow("title");
        bouquetItemHolder.refColumn = cursor.getColumnIndexOrThrow("ref");
        bouquetItemHolder.extraColumn = cursor.getColumnIndexOrThrow("_id");
        return bouquetItemHolder;
    }

    @Override
    public void showMessage(String str) {
        // The query is stored first, so a pending load sees the change when it finishes and
        // reloads for it.
        this.query = str;
        if (!this.pending) {
            this.loadTask2 = new ProviderCursorTask(this, this.context2, this.radioMode, str, null);
            this.loadTask2.execute(new Void[0]);
        }
    }

    @Override
    public void refresh() {
    }

    static class ProviderCursorTask extends AsyncTask<Void, Void, Void> {
        public Cursor cursor;
        /**
         * The query this task was created for. onPostExecute compares it with the adapter's
         * current query.
         */
        public final String query;
        public final ProviderCursorAdapter owner;

        public ProviderCursorTask(ProviderCursorAdapter providerCursorAdapter, Context context, boolean z, String str, LoadToken loadToken) {
            this.owner = providerCursorAdapter;
            this.query = str;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // Reads the adapter's query at run time, which can be newer than the one stored in
            // this task.
            this.cursor = EpgManager.getInstance(this.owner.context2).database.getProviderCursor(false, this.owner.radioMode, Preferences.getInstance(this.owner.context2).getCustomProfileId(), this.owner.query, null);
            return null;
        }

        @Override
        public void onPostExecute(Void r7) {
            ProviderCursorAdapter providerCursorAdapter = this.owner;
            Cursor cursor = this.cursor;
            String str = this.query;
            if (cursor != null) {
                // Exceptions from the cursor swap are swallowed, and the list is still told to
                // redraw.
                try {
                    providerCursorAdapter.changeCursor(cursor);
                } catch (Exception unused) {
                }
            }
            providerCursorAdapter.notifyDataSetChanged();
            if (!providerCursorAdapter.query.equals(str)) {
                // the query changed while loading, so load again for the current one
                providerCursorAdapter.loadTask2 = new ProviderCursorTask(providerCursorAdapter, providerCursorAdapter.context2, providerCursorAdapter.radioMode, providerCursorAdapter.query, null);
                providerCursorAdapter.loadTask2.execute(new Void[0]);
            } else {
                // pending clears only when a load finishes with the query unchanged.
                providerCursorAdapter.pending = false;
            }
            // Only an empty unfiltered result counts as missing data. It announces PROVIDER_WAIT,
            // queues a provider reload and skips the PROVIDER_INFO_AVAILABLE broadcast.
            if (str.length() == 0 && cursor.getCount() == 0) {
                EpgManager.log("Empty provider data. Need to get new", false, false, false);
                EpgManager.getInstance(providerCursorAdapter.context2).notifyListeners("PROVIDER_WAIT", (Object) null);
                TaskManager.getInstance(providerCursorAdapter.activity).addTask(new ProviderReloadTask("Prov", BaseTask.TaskPriority.NORMAL));
                return;
            }
            // Otherwise, listeners get PROVIDER_INFO_AVAILABLE with this task's query.
            EpgManager.getInstance(providerCursorAdapter.context2).notifyListeners("PROVIDER_INFO_AVAILABLE", (Object) str);
        }
    }
}
