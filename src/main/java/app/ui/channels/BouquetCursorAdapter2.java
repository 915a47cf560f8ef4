/*
 * Shows the bouquets of the custom profile as a list in selection mode, with up and down move
 * buttons and a position label on each row. BouquetCursorTask loads the TV bouquet count and the
 * bouquet cursor in the background. It then stores the count in selectedIndex and swaps in the new
 * cursor. bindView turns each row into a ServiceGroup and compares its counter with that count to
 * decide which move buttons show and how radio rows are numbered. The row, long-click, move and
 * position listeners all get that ServiceGroup and call back into the adapter. scrollToPosition
 * saves the scroll offset before a reload, and onPostExecute restores it.
 */
package app.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.EpgCursorAdapter;
import app.epg.list.PagerHost;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Indexable;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

public class BouquetCursorAdapter2 extends EpgCursorAdapter {
    /**
     * Holds the TV bouquet count from the last finished load, and is 0 before that. bindView and
     * the position dialog compare row counters against it.
     */
    public int selectedIndex;
    /**
     * Shows the no-bouquets text when a load returns no rows. It may be null, in which case
     * nothing is shown.
     */
    public final TextView emptyView;

    public BouquetCursorAdapter2(Context context, int i, Cursor cursor, String[] strArr, int[] iArr, int i2, Activity activity, DreamFragment downloadListener, ListView listView, TextView textView, boolean z, String str, PagerHost pagerHost, int i3) {
        super(context, i, cursor, strArr, iArr, i2, activity, downloadListener, listView, pagerHost, i3);
        this.filterText = str;
        this.emptyView = textView;
        listView.getId();
        EpgManager.getInstance(context).getThemeAttrColor(R.attr.color_text_title);
        EpgManager.getInstance(context).getThemeAttrColor(R.attr.color_text_title_disabled);
        // Starts the first load right away. Rows appear only after onPostExecute swaps the cursor
        // in.
        this.loadTask = new BouquetCursorTask(this, this.context, listView.getId(), null);
        ((BouquetCursorTask) this.loadTask).execute(new Void[0]);
    }

    /**
     * Lets the position listener pass the TV bouquet count to its dialog as the offset.
     */
    public static int getSelectedIndex(BouquetCursorAdapter2 bouquetCursorAdapter) {
        return bouquetCursorAdapter.selectedIndex;
    }

    /**
     * A long click toggles the row's selection. handleClick does the same for taps when the
     * program list is not empty.
     */
    public static boolean handleLongClick(BouquetCursorAdapter2 bouquetCursorAdapter, View view, EpgEvent epgEvent) {
        return bouquetCursorAdapter.toggleSelection(view, epgEvent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // The holder's column fields map to columns as set in createViewHolder: extraColumn is
        // title, posColumn is bouquetid, nameColumn is _id and refColumn is pos.
        SimpleItemHolder simpleItemHolder = (SimpleItemHolder) getViewHolder(view, cursor);
        ServiceGroup serviceGroup = new ServiceGroup(EpgManager.getInstance(this.context).getMaxServices());
        serviceGroup.setName(cursor.getString(simpleItemHolder.extraColumn));
        // The bouquetid value fills both title and service reference. The _id value goes into the
        // group's own selectedIndex, not the adapter's, and pos becomes counter.
        serviceGroup.title = cursor.getString(simpleItemHolder.posColumn);
        serviceGroup.selectedIndex = cursor.getInt(simpleItemHolder.nameColumn);
        serviceGroup.setServiceRef(cursor.getString(simpleItemHolder.posColumn));
        serviceGroup.counter = cursor.getInt(simpleItemHolder.refColumn);
        // New listeners are set on every bind, because a recycled row view would otherwise keep
        // the previous row's ServiceGroup.
        view.setOnClickListener(new BouquetItemClickListener2(this, serviceGroup));
        view.setOnLongClickListener(new BouquetItemLongClickListener(this, serviceGroup));
        updateRowBackground(view, serviceGroup);
        // The label reads the title column again and shows null as empty text.
        String string = cursor.getString(simpleItemHolder.extraColumn);
        if (string == null) {
            string = "";
        }
        if (serviceGroup.radio) {
            // For radio bouquets, every occurrence of "Radio: " is removed from the label.
            simpleItemHolder.nameText.setText(string.replace("Radio: ", ""));
            simpleItemHolder.logoButton.setImageDrawable(EpgManager.getInstance((Context) this.activity).getThemeDrawable(R.attr.icon_bq_radio));
        } else {
            simpleItemHolder.nameText.setText(string);
            simpleItemHolder.logoButton.setImageDrawable(EpgManager.getInstance((Context) this.activity).getThemeDrawable(R.attr.icon_bq_tv));
        }
        // Up shows for a TV row unless its counter is 0, and for a radio row unless it is the
        // first radio row. With selectedIndex 5, radio counter 5 hides it and counter 6 shows it.
        if ((serviceGroup.counter > 0 && !serviceGroup.radio) || (serviceGroup.counter > this.selectedIndex && serviceGroup.radio)) {
            simpleItemHolder.upButton.setVisibility(View.VISIBLE);
            simpleItemHolder.upButton.setOnClickListener(new BouquetMoveUpListener(this, serviceGroup));
        } else {
            simpleItemHolder.upButton.setVisibility(View.INVISIBLE);
        }
        // For a TV row with selectedIndex 5, down hides at counter 4 and above. With selectedIndex
        // -1, it hides only at counter getCount()-1. For a radio row in an 8-row list, it hides
        // only at counter 7.
        if ((serviceGroup.counter >= this.selectedIndex - 1 && (this.selectedIndex != -1 || serviceGroup.counter >= getCount() - 1) || serviceGroup.radio) && (serviceGroup.counter >= getCount() - 1 || !serviceGroup.radio)) {
            simpleItemHolder.downButton.setVisibility(View.INVISIBLE);
        } else {
            simpleItemHolder.downButton.setVisibility(View.VISIBLE);
            simpleItemHolder.downButton.setOnClickListener(new BouquetMoveDownListener(this, serviceGroup));
        }
        simpleItemHolder.positionText.setVisibility(View.VISIBLE);
        if (serviceGroup.radio) {
            TextView textView = simpleItemHolder.positionText;
            // Radio positions count from the first radio row: counter 6 with selectedIndex 5 shows
            // "2". TV rows simply show counter+1.
            textView.setText("" + ((serviceGroup.counter + 1) - this.selectedIndex));
        } else {
            TextView textView2 = simpleItemHolder.positionText;
            textView2.setText("" + (serviceGroup.counter + 1));
        }
        simpleItemHolder.positionText.setOnClickListener(new BouquetPositionClickListener(this, serviceGroup));
    }

    @Override
    public Cursor queryCursor() {
        // Runs the same query as BouquetCursorTask, keyed by the custom profile id.
        return EpgManager.getInstance(this.context).database.getBouquetCursor(Preferences.getInstance(this.context).getCustomProfileId());
    }

    @Override
    public void setDayOffset(int i) {
    }

    public static boolean handleClick(BouquetCursorAdapter2 bouquetCursorAdapter2, View view, EpgEvent epgEvent) {
        return bouquetCursorAdapter2.toggleSelection(view, epgEvent);
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_actionbar_bouquet;
    }

    @Override
    public EpgEvent attachCursor(Cursor cursor, Indexable indexable) {
        ServiceGroup serviceGroup = new ServiceGroup(EpgManager.getInstance(this.context).getMaxServices());
        SimpleItemHolder simpleItemHolder = (SimpleItemHolder) indexable;
        serviceGroup.setName(cursor.getString(simpleItemHolder.extraColumn));
        serviceGroup.title = cursor.getString(simpleItemHolder.posColumn);
        serviceGroup.selectedIndex = cursor.getInt(simpleItemHolder.nameColumn);
        serviceGroup.setServiceRef(cursor.getString(simpleItemHolder.posColumn));
        serviceGroup.counter = cursor.getInt(simpleItemHolder.refColumn);
        return serviceGroup;
    }

    @Override
    public Indexable createViewHolder(Cursor cursor, View view) {
        SimpleItemHolder simpleItemHolder = new SimpleItemHolder();
        if (view != null) {
            simpleItemHolder.nameText = (TextView) view.findViewById(R.id.eventNameLabel);
            simpleItemHolder.positionText = (TextView) view.findViewById(R.id.textViewPosition);
            simpleItemHolder.logoButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
            simpleItemHolder.upButton = (ImageButton) view.findViewById(R.id.imageButtonUp);
            simpleItemHolder.downButton = (ImageButton) view.findViewById(R.id.imageButtonDown);
        }
        // View lookups run only when a view is given, but column indexes are always resolved.
        // getColumnIndexOrThrow throws IllegalArgumentException if any of the four columns is
        // missing.
        simpleItemHolder.refColumn = cursor.getColumnIndexOrThrow("pos");
        simpleItemHolder.extraColumn = cursor.getColumnIndexOrThrow("title");
        simpleItemHolder.posColumn = cursor.getColumnIndexOrThrow("bouquetid");
        simpleItemHolder.nameColumn = cursor.getColumnIndexOrThrow("_id");
        return simpleItemHolder;
    }

    @Override
    public void bindRowListeners(View view, EpgEvent epgEvent) {
        // Rebinds a row's tap and long-click handling for an event without reading the cursor.
        view.setOnClickListener(new BouquetItemClickListener2(this, epgEvent));
        view.setOnLongClickListener(new BouquetItemLongClickListener(this, epgEvent));
    }

    @Override
    public void scrollToPosition(int i) {
        DreamFragment downloadListener = this.selectionListener;
        if (downloadListener != null) {
            // Saves the current scroll offset under this list and filter before reloading.
            // onPostExecute reads it back after the cursor swap.
            downloadListener.saveScrollPosition((ListView) this.listView, this.filterText);
        }
        this.loadTask = new BouquetCursorTask(this, this.context, i, null);
        ((BouquetCursorTask) this.loadTask).execute(new Void[0]);
    }

    @Override
    public boolean isSelectionMode() {
        return true;
    }

    /**
     * Loads the count and the cursor off the main thread. onPostExecute then applies both on the
     * main thread.
     */
    private static class BouquetCursorTask extends AsyncTask<Void, Void, Void> {
        public Cursor cursor;
        public int count;
        public final BouquetCursorAdapter2 adapter;
        public final Context context;

        public BouquetCursorTask(BouquetCursorAdapter2 bouquetCursorAdapter2, Context context, int i, BouquetMoveUpListener bouquetMoveUpListener) {
            this.context = context;
            this.adapter = bouquetCursorAdapter2;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            try {
                // Any exception is swallowed, which leaves count at 0 or cursor null.
                // onPostExecute applies those values as they are.
                this.count = EpgManager.getInstance(this.context).database.getTvBouquetCount(Preferences.getInstance(this.context).getCustomProfileId());
                BouquetCursorAdapter2 bouquetCursorAdapter2 = this.adapter;
                this.cursor = EpgManager.getInstance(bouquetCursorAdapter2.context).database.getBouquetCursor(Preferences.getInstance(bouquetCursorAdapter2.context).getCustomProfileId());
            } catch (Exception unused) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void r3) {
            // Clearing loadTask marks the load as finished.
            this.adapter.loadTask = null;
            // The count is stored before the cursor swap, so any row bound from the new cursor
            // already compares against it.
            this.adapter.selectedIndex = this.count;
            this.adapter.changeCursor(this.cursor);
            DreamFragment downloadListener = this.adapter.selectionListener;
            if (downloadListener != null) {
                int scrollPosition = downloadListener.getScrollPosition(((ListView) this.adapter.listView).getId(), this.adapter.filterText);
                // Only a non-negative saved position is restored, with that row placed at the top
                // edge.
                if (scrollPosition >= 0) {
                    ((ListView) this.adapter.listView).setSelectionFromTop(scrollPosition, 0);
                    this.adapter.selectionListener.updateRefreshState((ListView) this.adapter.listView);
                }
            }
            Cursor cursor = this.cursor;
            // A null cursor counts as empty here, so a failed load also shows the no-bouquets
            // text.
            if (this.adapter.emptyView != null && (cursor == null || cursor.getCount() == 0)) {
                this.adapter.emptyView.setText(this.adapter.activity.getString(R.string.no_bqs_found));
            }
        }
    }
}
