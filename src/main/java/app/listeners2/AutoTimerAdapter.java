/*
 * Lists the autotimers stored in the local database on a RecyclerView page that is always in
 * selection mode. The base adapter drives loading. queryCursor fetches the rows and reports how
 * many there are, createColumnMap resolves the column indexes once per cursor, and readEvent turns
 * each row into an AutoTimer; createEvent supplies blank items of the same type. onBindViewHolder
 * then renders each item, and sameEvent tells the diff logic when two items show the same
 * autotimer. Scrolling saves the position and reloads from the first visible row.
 */
package app.listeners2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.autotimer.AutoTimer;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.ItemMarker;
import app.epg.list.MagazineCallbacks;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

public class AutoTimerAdapter extends BaseEventAdapter<AutoTimerAdapter.AutoTimerViewHolder> implements MagazineCallbacks {

    /**
     * This is the widest either label may grow: the screen width less 100 dp. On a 1080 px screen
     * where dpToPx(100) gives 300, labels stop at 780 px.
     */
    public final int maxTextWidth;
    public final Context localContext;
    public final int layoutResId;
    /**
     * These are the name label colours for enabled and disabled autotimers, read from the theme
     * once in the constructor so binding needs no theme lookup.
     */
    public int textColorEnabled = 0;
    public int textColorDisabled = 0;

    public AutoTimerAdapter(Context context, int layoutResId, Activity activity, DreamFragment owner, RecyclerView view, String tag, EpgEvent event, boolean selectionToFront, boolean showSubtitle, String title, int filterType, DiffUtil.ItemCallback<EpgEvent> diffCallback, BasePagerAdapter pagerAdapter, int banner_count) {
        super(activity, owner, view, diffCallback, pagerAdapter, banner_count);
        this.layoutResId = layoutResId;
        // The tag used when saving the scroll position is the title argument, not the tag
        // argument.
        this.tag = title;
        this.localContext = context;
        EpgManager epgManager = EpgManager.getDefaultInstance();
        this.maxTextWidth = epgManager.getScreenWidth() - EpgManager.dpToPx(100);

        this.textColorEnabled = EpgManager.getInstance(context).getThemeAttrColor(R.attr.color_text_title);
        this.textColorDisabled = EpgManager.getInstance(context).getThemeAttrColor(R.attr.color_text_title_disabled);
        Preferences.getInstance(context).getProfileInt("picon_size", 0);

        // Triggers the first load with no service group or service, the same call scrollToPosition
        // makes later.
        refreshAtFirstVisible((ServiceGroup) null, (Service2) null, false);
    }

    /**
     * Click and long click share one behaviour: both toggle the event's selection and return the
     * result of that call.
     */
    public static boolean performClick(AutoTimerAdapter adapter, View view, EpgEvent event) {
        return adapter.toggleSelection(view, event);
    }

    public static boolean performLongClick(AutoTimerAdapter adapter, View view, EpgEvent event) {
        return adapter.toggleSelection(view, event);
    }

    @Override
    public String getTitle() {
        return localContext.getString(R.string.prev_event_timer);
    }

    @Override
    public String getSubtitle() {
        return localContext.getString(R.string.next_event_timer);
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.no_autotimer_empty;
    }

    /**
     * Always true, so this page is always treated as being in selection mode.
     */
    @Override
    public boolean isSelectionMode() {
        return true;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_actionbar_autotimer;
    }

    @Override
    public void setDayOffset(int offset) {

    }

    @Override
    public EpgEvent createEvent() {
        // Every item is an AutoTimer, which the casts in onBindViewHolder, sameEvent and
        // readEvent rely on.
        return new AutoTimer();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout resource given to the constructor, so one adapter class can serve
        // different row layouts.
        View view = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
        return new AutoTimerViewHolder(view);
    }

    /**
     * Holds the row's views, looked up once per inflated row, so binding does no view lookups.
     */
    class AutoTimerViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameLabel, timeLabel;
        public final ImageButton statusButton, timerLinkButton;
        public final View placeHolderView;

        public AutoTimerViewHolder(View view) {
            super(view);

            this.nameLabel = (TextView) view.findViewById(R.id.eventNameLabel);
            this.timeLabel = (TextView) view.findViewById(R.id.eventTimeLabel);

            ImageButton imageButtonLogo = (ImageButton) view.findViewById(R.id.imageButtonLogo);
            this.statusButton = (ImageButton) view.findViewById(R.id.imageButtonStatus);

            this.timerLinkButton = (ImageButton) view.findViewById(R.id.imageButtonTimerLink);

            this.placeHolderView = view.findViewById(R.id.placeHolderView);
            Button buttonLogo = (Button) view.findViewById(R.id.buttonLogo);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AutoTimerAdapter.AutoTimerViewHolder viewHolder = (AutoTimerAdapter.AutoTimerViewHolder) holder;
        AutoTimer autoTimer = (AutoTimer) getEventAtPosition(position, true);
        // Hidden entries get empty labels, no icon or timer link, and no click listeners on the
        // recycled holder.
        if (autoTimer.hidden) {
            viewHolder.nameLabel.setText("");
            viewHolder.timeLabel.setText("");
            viewHolder.statusButton.setImageDrawable(null);
            viewHolder.timerLinkButton.setVisibility(View.GONE);
            viewHolder.timerLinkButton.setOnClickListener(null);
            viewHolder.placeHolderView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            updateRowBackground(holder.itemView, autoTimer);
            return;
        }

        // Both labels are capped at maxTextWidth on every bind, because holders are recycled
        // between rows.
        viewHolder.nameLabel.setMaxWidth(maxTextWidth);
        viewHolder.timeLabel.setMaxWidth(maxTextWidth);

        viewHolder.nameLabel.setText(autoTimer.getDisplayName());

        // The enabled state picks both the name colour and the theme status icon. Each branch sets
        // both, so a recycled row never keeps the other state's look.
        if (autoTimer.isEnabled()) {
            viewHolder.nameLabel.setTextColor(this.textColorEnabled);
            viewHolder.statusButton.setImageDrawable(EpgManager.getInstance(DreamFragment.mainActivity).getThemeDrawable(R.attr.icon_autotimer_enabled));
        } else {
            viewHolder.nameLabel.setTextColor(this.textColorDisabled);
            viewHolder.statusButton.setImageDrawable(EpgManager.getInstance(DreamFragment.mainActivity).getThemeDrawable(R.attr.icon_autotimer_disabled));
        }

        // The search label and the channel name are joined directly, with no separator added here.
        viewHolder.timeLabel.setText(DreamFragment.mainActivity.getResources().getString(R.string.autotimer_search) + autoTimer.getChannelName());

        // New listeners are attached on each bind so a recycled row acts on the autotimer it now
        // shows, not the one it showed before.
        holder.itemView.setOnClickListener(new EventClickListener(this, autoTimer));
        holder.itemView.setOnLongClickListener(new EventLongClickListener(this, autoTimer));

        // A positive retries value, read from the link column, shows the link button wired to
        // AutoTimerClickListener; otherwise the placeholder takes its space. For example, retries
        // 2 shows the button, while 0 shows the placeholder.
        if (autoTimer.retries > 0) {
            viewHolder.timerLinkButton.setVisibility(View.VISIBLE);
            viewHolder.placeHolderView.setVisibility(View.GONE);
            viewHolder.timerLinkButton.setOnClickListener(new AutoTimerClickListener(this, autoTimer));
        } else {
            viewHolder.timerLinkButton.setVisibility(View.GONE);
            viewHolder.placeHolderView.setVisibility(View.VISIBLE);
        }
        // The row background is refreshed last on both the hidden and the visible path.
        updateRowBackground(holder.itemView, autoTimer);

    }

    @Override
    public boolean sameEvent(EpgEvent oldItem, EpgEvent newItem) {
        // A match in the base comparison is enough. Otherwise the items match only when name,
        // display name and channel name are all equal.
        if (super.sameEvent(oldItem, newItem)) {
            return true;
        }

        if (oldItem == null || newItem == null) {
            return false;
        }

        AutoTimer autoTimerOld = (AutoTimer) oldItem;
        AutoTimer autoTimerNew = (AutoTimer) newItem;

        // A null field on the old item counts as a mismatch even when the new item's field is also
        // null; for example, two null names return false.
        if (autoTimerOld.name == null || !autoTimerOld.name.equals(autoTimerNew.name)) {
            return false;
        }

        if (autoTimerOld.getDisplayName() == null || !autoTimerOld.getDisplayName().equals(newItem.getDisplayName())) {
            return false;
        }

        if (autoTimerOld.getChannelName() == null || !autoTimerOld.getChannelName().equals(autoTimerNew.getChannelName())) {
            return false;
        }

        return true;
    }

    /**
     * Holds the column indexes for one cursor: createColumnMap fills them and readEvent reads them
     * for every row.
     */
    public class AutoTimerColumns implements ItemMarker {
        public int aidColumn, titleColumn, matchColumn, enabledColumn, afterColumn, afterEventColumn, beforeColumn;
        public int counterColumn, counterFormatColumn, encodingColumn, timerFromColumn, lastActivationColumn;
        public int lastBeginColumn, leftColumn, locationColumn, maxDurationColumn, offsetColumn, overrideAlternColumn;
        public int searchCaseColumn, searchTypeColumn, seriesColumn, timerToColumn, vpsColumn, searchDuplicateDescColumn;
        public int avoidDuplicateColumn, justPlayColumn, endTimeColumn, serviceRefsColumn;
        public int bouquetsColumn, excludeColumn, includeColumn, linkColumn, tagsColumn;
    }

    @Override
    public EpgEvent readEvent(Cursor cursor, ItemMarker columns) {
        // Each column goes to a fixed AutoTimer setter or field, for instance timerfrom to
        // setSearchText and endtime to version. A change on either side must keep these pairs.
        AutoTimerColumns atc = (AutoTimerColumns) columns;
        AutoTimer epgEvent = new AutoTimer();
        epgEvent.setName2(cursor.getString(atc.aidColumn));
        epgEvent.setName(cursor.getString(atc.titleColumn));
        epgEvent.setChannelName(cursor.getString(atc.matchColumn));
        epgEvent.setEnabledFromInt(nullToZero(cursor.getInt(atc.enabledColumn)));
        epgEvent.setStartTimeString(cursor.getString(atc.afterColumn));
        epgEvent.setAfterEventAction(cursor.getString(atc.afterEventColumn));
        epgEvent.setEndTimeString(cursor.getString(atc.beforeColumn));
        epgEvent.setMaxEvents(cursor.getString(atc.counterColumn));
        epgEvent.setComment(cursor.getString(atc.counterFormatColumn));
        epgEvent.charset = cursor.getString(atc.encodingColumn);
        epgEvent.setSearchText(cursor.getString(atc.timerFromColumn));
        epgEvent.setCustomData(cursor.getString(atc.lastActivationColumn));
        epgEvent.setLocationValue(cursor.getString(atc.lastBeginColumn));
        epgEvent.setExtra(cursor.getString(atc.leftColumn));
        epgEvent.location = cursor.getString(atc.locationColumn);
        epgEvent.maxDuration = nullToZero(cursor.getInt(atc.maxDurationColumn));
        epgEvent.setServiceRefPair(cursor.getString(atc.offsetColumn));
        epgEvent.setOverrideAlternatives(cursor.getString(atc.overrideAlternColumn));
        epgEvent.caseSensitivity = cursor.getString(atc.searchCaseColumn);
        epgEvent.searchType = cursor.getString(atc.searchTypeColumn);
        // Boolean flags are true only for the value 1; 0, 2 or any other number reads as false.
        epgEvent.seriesLabeling = nullToZero(cursor.getInt(atc.seriesColumn)) == 1;
        (epgEvent).setChannelRef(cursor.getString(atc.timerToColumn));
        epgEvent.setActive(cursor.getString(atc.vpsColumn));
        epgEvent.paddingAfter = nullToZero(cursor.getInt(atc.searchDuplicateDescColumn));
        epgEvent.setAvoidDuplicateDescription(nullToZero(cursor.getInt(atc.avoidDuplicateColumn)));
        epgEvent.justPlay = nullToZero(cursor.getInt(atc.justPlayColumn)) == 1;
        epgEvent.version = nullToZero(cursor.getInt(atc.endTimeColumn));
        epgEvent.setServicesString(cursor.getString(atc.serviceRefsColumn));
        epgEvent.setBouquetsString(cursor.getString(atc.bouquetsColumn));
        epgEvent.setExcludeFiltersString(cursor.getString(atc.excludeColumn));
        epgEvent.setIncludeFiltersString(cursor.getString(atc.includeColumn));
        // retries comes from the link column and decides in onBindViewHolder whether the link
        // button shows.
        epgEvent.retries = cursor.getInt(atc.linkColumn);
        epgEvent.genre = cursor.getString(atc.tagsColumn);
        return epgEvent;
    }

    @Override
    public ItemMarker createColumnMap(Cursor cursor) {
        // Resolves every column once per cursor. getColumnIndexOrThrow throws
        // IllegalArgumentException if the query lacks any of these names, so the query and this
        // list must stay in step.
        AutoTimerColumns atc = new AutoTimerColumns();
        atc.aidColumn = cursor.getColumnIndexOrThrow("aid");
        atc.titleColumn = cursor.getColumnIndexOrThrow("title");
        atc.matchColumn = cursor.getColumnIndexOrThrow("match");
        atc.enabledColumn = cursor.getColumnIndexOrThrow("enabled");
        atc.afterColumn = cursor.getColumnIndexOrThrow("after");
        atc.afterEventColumn = cursor.getColumnIndexOrThrow("afterevent");
        atc.beforeColumn = cursor.getColumnIndexOrThrow("before");
        atc.counterColumn = cursor.getColumnIndexOrThrow("counter");
        atc.counterFormatColumn = cursor.getColumnIndexOrThrow("counterformat");
        atc.encodingColumn = cursor.getColumnIndexOrThrow("encoding");
        atc.timerFromColumn = cursor.getColumnIndexOrThrow("timerfrom");
        atc.lastActivationColumn = cursor.getColumnIndexOrThrow("lastactivation");
        atc.lastBeginColumn = cursor.getColumnIndexOrThrow("lastbegin");
        atc.leftColumn = cursor.getColumnIndexOrThrow("left");
        atc.locationColumn = cursor.getColumnIndexOrThrow("location");
        atc.maxDurationColumn = cursor.getColumnIndexOrThrow("maxduration");
        atc.offsetColumn = cursor.getColumnIndexOrThrow("offset");
        atc.overrideAlternColumn = cursor.getColumnIndexOrThrow("overridealtern");
        atc.searchCaseColumn = cursor.getColumnIndexOrThrow("searchcase");
        atc.searchTypeColumn = cursor.getColumnIndexOrThrow("searchtype");
        atc.seriesColumn = cursor.getColumnIndexOrThrow("series");
        atc.timerToColumn = cursor.getColumnIndexOrThrow("timerto");
        atc.vpsColumn = cursor.getColumnIndexOrThrow("vps");
        atc.searchDuplicateDescColumn = cursor.getColumnIndexOrThrow("searchduplicatedesc");
        atc.avoidDuplicateColumn = cursor.getColumnIndexOrThrow("avoidduplicate");
        atc.justPlayColumn = cursor.getColumnIndexOrThrow("justplay");
        atc.endTimeColumn = cursor.getColumnIndexOrThrow("endtime");
        atc.serviceRefsColumn = cursor.getColumnIndexOrThrow("servicerefs");
        atc.bouquetsColumn = cursor.getColumnIndexOrThrow("bouquets");
        atc.excludeColumn = cursor.getColumnIndexOrThrow("exclude");
        atc.includeColumn = cursor.getColumnIndexOrThrow("include");
        atc.linkColumn = cursor.getColumnIndexOrThrow("link");
        atc.tagsColumn = cursor.getColumnIndexOrThrow("tags");
        return atc;
    }

    @Override
    public Cursor queryCursor() {
        // Each time this runs, it also publishes the row count under TIMER_COUNT_AUTOTIMER for any
        // registered listeners.
        Cursor cursor = EpgManager.getInstance(this.localContext).database.queryAutoTimers();
        EpgManager.getInstance(localContext).notifyListeners("TIMER_COUNT_AUTOTIMER", cursor.getCount());
        return cursor;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Saves the new position under this adapter's tag when callbacks are set, then reloads
        // from the first visible row.
        if (this.callbacks != null) this.callbacks.saveScrollPosition(this.recyclerView, this.tag);
        refreshAtFirstVisible((ServiceGroup) null, (Service2) null, false);
    }
}
