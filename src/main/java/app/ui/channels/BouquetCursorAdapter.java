/*
 * Lists the services of one bouquet from a database cursor and lets the user select and reorder
 * them. The constructor starts a background LoadServicesTask. That task runs the services query
 * for the bouquet's selectedIndex and profile and preloads picons for every returned serviceref.
 * It then swaps the cursor in, restores the saved scroll position and switches between the list
 * and an empty-state text. bindView turns each row into a Service2 and wires listeners that toggle
 * selection, queue move tasks or open a position dialog.
 */
package app.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.listeners.Preferences;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.EpgCursorAdapter;
import app.epg.list.PagerHost;
import app.model2.EpgEvent;
import app.model2.Indexable;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class BouquetCursorAdapter extends EpgCursorAdapter {
    /**
     * Static, so the value written by setDayOffset is shared by every instance and handed to each
     * LoadServicesTask created afterwards.
     */
    public static int selectedPosition;
    public final TextView emptyView;
    public final ServiceGroup bouquet;
    public final EpgEvent serviceItem;
    /**
     * When false, toggleSelection returns false without reaching the superclass, so row and logo
     * taps change nothing.
     */
    public final boolean allowSelection;
    public final Drawable bouquetIcon;
    public final Drawable markerIcon;

    public BouquetCursorAdapter(Context context, int layout, Cursor c, String[] from,
                                int[] to, int flags, Activity activity,
                                DreamFragment fragment, ListView listView, ServiceGroup bouquet, EpgEvent serviceItem,
                                boolean allowSelection, boolean allowPage, TextView emptyView, boolean embedded, boolean emphasize, boolean showBackground, String filter, PagerHost pagerHost, int pageSize) {
        super(context, layout, c, from, to, flags, activity, fragment, listView, pagerHost, pageSize);
        this.filterText = filter;
        this.bouquet = bouquet;
        this.serviceItem = serviceItem;
        this.allowSelection = allowSelection;
        this.emptyView = emptyView;
        // Both icons are looked up once here, not per row; bindView uses markerIcon for
        // sub-service rows and bouquetIcon when bindPicon returns false.
        this.bouquetIcon = EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_bouquets_enabled);
        this.markerIcon = EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_marker);
        // Loading begins as soon as the adapter is built; the cursor passed to the superclass
        // stays in place until onPostExecute calls changeCursor.
        loadTask = new LoadServicesTask(this, this.context, listView.getId(), bouquet, serviceItem, allowPage, emphasize, selectedPosition, null);
        ((LoadServicesTask) loadTask).execute();
    }

    public ServiceGroup getBouquet() {
        return bouquet;
    }

    @Override
    public boolean toggleSelection(View view, EpgEvent event) {
        if (!allowSelection)
            return false;

        super.toggleSelection(view, event);
        return true;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Row
        BouquetItemHolder holder = (BouquetItemHolder) getViewHolder(view, cursor);

        // Each bind builds a fresh Service2 from the current row, with count read from the pos
        // column as a zero-based position; the listeners created below keep this object, so they
        // act on the values read at bind time.
        Service2 service = new Service2();
        service.setName(cursor.getString(holder.nameColumn));
        service.setServiceRef(cursor.getString(holder.refColumn));
        service.count = cursor.getInt(holder.posColumn);
        service.setSortIndex(bouquet.selectedIndex);

        view.setOnClickListener(new RowClickListener(this, view, service));
        updateRowBackground(view, service);
        applyLayoutBackground(holder.rowLayout);

        // Name
        holder.nameText.setText(cursor.getString(holder.nameColumn));

        // Logo
        if (service.subService) {
            // The width is written into the existing layout params in raw pixels, 220 for wide
            // layouts and 100 otherwise.
            if (wideLayout)
                holder.logoButton.getLayoutParams().width = 220;
            else
                holder.logoButton.getLayoutParams().width = 100;

            holder.logoButton.setImageDrawable(markerIcon);
        } else if (!bindPicon(cursor.getString(holder.refColumn), cursor.getString(holder.nameColumn),
                holder.logoButton,
                null,
                cursor.getPosition(), false, null, false, false, 0, largeScreen))
            holder.logoButton.setImageDrawable(bouquetIcon);

        // The logo behaves like a row tap: both listeners call toggleSelection with this row's
        // view.
        holder.logoButton.setOnClickListener(new LogoClickListener(this, view, service));

        // Move up and down
        if (service.count > 0) {
            // Up shows only when count > 0 and down only when count < getCount() - 1, so the move
            // listeners always target a position inside the list; with 5 rows, pos 0 shows only
            // down and pos 4 only up.
            holder.upButton.setVisibility(View.VISIBLE);
            holder.upButton.setOnClickListener(new MoveServiceUpListener(this, service));
        } else
            holder.upButton.setVisibility(View.INVISIBLE);

        if (service.count < getCount() - 1) {
            holder.downButton.setVisibility(View.VISIBLE);
            holder.downButton.setOnClickListener(new MoveServiceDownListener(this, service));
        } else
            holder.downButton.setVisibility(View.INVISIBLE);

        // Position
        holder.positionText.setVisibility(View.VISIBLE);
        // The stored position is zero-based, so pos 0 is displayed as "1".
        holder.positionText.setText("" + (service.count + 1));

        holder.positionText.setOnClickListener(new PositionDialogListener(this, service));
    }

    @Override
    public Cursor queryCursor() {
        // Same query the background task runs: the services of the bouquet's selectedIndex for the
        // current custom profile id.
        return EpgManager.getInstance(context).database.queryServices(bouquet.selectedIndex, Preferences.getInstance(context).getCustomProfileId());
    }

    @Override
    public Indexable createViewHolder(Cursor c, View view) {
        final BouquetItemHolder holder = new BouquetItemHolder();

        // Without a view, only the column indexes are resolved. getColumnIndexOrThrow throws if
        // the cursor lacks the column.
        if (view != null) {
            holder.nameText = (TextView) view.findViewById(R.id.eventNameLabel);

            holder.positionText = (TextView) view.findViewById(R.id.textViewPosition);
            holder.logoButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
            holder.upButton = (ImageButton) view.findViewById(R.id.imageButtonUp);
            holder.downButton = (ImageButton) view.findViewById(R.id.imageButtonDown);
        }

        // bindView and attachCursor read each row only through these three indexes.
        holder.nameColumn = c.getColumnIndexOrThrow("servicename");
        holder.refColumn = c.getColumnIndexOrThrow("serviceref");
        holder.posColumn = c.getColumnIndexOrThrow("pos");

        return holder;
    }

    @Override
    public void setDayOffset(int page) {
        // The page is only stored in the static selectedPosition for the next LoadServicesTask;
        // nothing is reloaded here.
        selectedPosition = page;
    }

    @Override
    public EpgEvent attachCursor(Cursor c, Indexable holderBase) {
        // Builds the same Service2 as bindView for the cursor's current row, but assigns sortIndex
        // directly instead of through setSortIndex.
        Service2 service = new Service2();

        final BouquetItemHolder holder = (BouquetItemHolder) holderBase;

        service.setName(c.getString(holder.nameColumn));
        service.setServiceRef(c.getString(holder.refColumn));
        service.count = c.getInt(holder.posColumn);
        service.sortIndex = bouquet.selectedIndex;

        return service;
    }

    @Override
    public void scrollToPosition(int page) {
        // Saving first matters: after changeCursor, onPostExecute looks up the position under the
        // same list id and filterText and reselects it.
        selectionListener.saveScrollPosition((ListView) listView, filterText);
        loadTask = new LoadServicesTask(this, context, page, bouquet, serviceItem, true, false, selectedPosition, null);
        ((LoadServicesTask) loadTask).execute();
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_actionbar_bouquet_detail;
    }

    @Override
    public boolean isSelectionMode() {
        return true;
    }

    private static class LoadServicesTask extends AsyncTask<Void, Void, Void> {

        public final Context context;
        public final BouquetCursorAdapter adapter;
        public Cursor cursor;

        public LoadServicesTask(BouquetCursorAdapter adapter, Context context, int listViewId, ServiceGroup bouquet, EpgEvent serviceItem, boolean allowPage, boolean embedded, int dayOffset, RowClickListener listener) {
            this.context = context;
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
        }

        // Can be called with an arbitrary number of params
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the query takes bouquet and context from the adapter, and
            // picons for all servicerefs in the result are loaded before the cursor reaches the
            // list.
            cursor = EpgManager.getInstance(adapter.context).database.queryServices(adapter.bouquet.selectedIndex, Preferences.getInstance(adapter.context).getCustomProfileId());
            List<String> servicerefs = EpgManager.getInstance(context).readColumnValues(cursor, "serviceref");
            EpgManager.getInstance(context).loadPicons(servicerefs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first so the adapter sees no load in progress, even when the query returned
            // null and nothing else changes.
            adapter.loadTask = null;

            if (cursor != null) {
                adapter.changeCursor(cursor);

                // A negative result means no position was saved, so the list keeps its scroll and
                // the refresh state is left alone.
                int pos = adapter.selectionListener.getScrollPosition(((ListView) adapter.listView).getId(), adapter.filterText);
                if (pos >= 0) {
                    ((ListView) adapter.listView).setSelectionFromTop(pos, 0);

                    adapter.selectionListener.updateRefreshState(((ListView) adapter.listView));
                }

                // An empty result with an emptyView hides the list and shows a message: the
                // premium text when EpgManager reports a single tuner, the no-services text
                // otherwise. Without an emptyView the list is simply made visible.
                if (adapter.emptyView != null && cursor.getCount() == 0) {
                    if (EpgManager.getInstance((Context) adapter.activity).hasOneTuner()) {
                        adapter.emptyView.setText(adapter.activity.getString(R.string.only_premium_title));
                    } else {
                        adapter.emptyView.setText(adapter.activity.getString(R.string.bq_noservices));
                    }
                    adapter.emptyView.setVisibility(View.VISIBLE);
                    ((ListView) adapter.listView).setVisibility(View.GONE);
                } else {
                    if (adapter.emptyView != null) {
                        adapter.emptyView.setVisibility(View.GONE);
                    }
                    ((ListView) adapter.listView).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
