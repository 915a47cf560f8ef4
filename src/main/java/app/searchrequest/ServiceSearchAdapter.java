/*
 * Lists services matching a search text in a RecyclerView, each row showing the service name, its
 * reference and its bouquet line. queryCursor searches services by searchText. createColumnMap
 * resolves three column indexes once per cursor, and readEvent turns each row into an EpgEvent
 * that carries the bouquet in description. onBindViewHolder draws the row and sets click listeners
 * that call toggleSelection, which acts only when the adapter is clickable. scrollToPosition saves
 * the position under the tag and reloads, and each page change broadcasts the item count.
 */
package app.searchrequest;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.List;

/**
 * RecyclerView adapter with search logic.
 */
public class ServiceSearchAdapter extends BaseEventAdapter<ServiceSearchAdapter.ServiceViewHolder> implements
        MagazineCallbacks {

    /**
     * Prefix of the bouquet line, followed by a space and the bouquet; notInBouquetText replaces
     * the whole line when a service has no bouquet.
     */
    public final String bouquetLineText;
    public final String notInBouquetText;

    /**
     * Profile setting "picon_size", default 0, passed to bindPicon on every bind.
     */
    public final Integer piconSize;
    public final Drawable iconBouquetEnabled;
    /**
     * The text queryCursor searches for; showMessage overwrites it, so the next query uses that
     * message.
     */
    public String searchText;

    public final int itemLayout;
    public final boolean showPicons;
    /**
     * When false, taps and long presses are ignored and long presses are not consumed.
     */
    public final boolean clickable;

    /**
     * Column indices resolved from the cursor.
     */
    public class ServiceColumns implements ItemMarker {

        /**
         * Filled by createColumnMap and read by readEvent; the indexes are only valid for the
         * cursor they were resolved from.
         */
        public int titleIndex;
        public int refIndex;
        public int bouquetIndex;

    }

    /**
     * RecyclerView view holder.
     */
    class ServiceViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout row;
        public TextView nameLabel;
        public TextView timeLabel;
        public ImageButton logoButton;
        public Button logoImageButton;
        public final TextView channelNameLabel;
        public TextView afterLabel;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            row = (LinearLayout) itemView.findViewById(R.id.layoutLeft);
            nameLabel = (TextView) itemView.findViewById(R.id.eventNameLabel);
            timeLabel = (TextView) itemView.findViewById(R.id.eventTimeLabel);
            afterLabel = (TextView) itemView.findViewById(R.id.eventAfterlabel);

            logoButton = (ImageButton) itemView.findViewById(R.id.imageButtonLogo);
            logoImageButton = (Button) itemView.findViewById(R.id.buttonLogo);
            channelNameLabel = (TextView) itemView.findViewById(R.id.channelName);

        }
    }

    public ServiceSearchAdapter(Context context, int itemLayout,
                                Activity activity, DreamFragment callbacks,
                                RecyclerView recyclerView, String filterText,
                                EpgEvent parentEvent, boolean clickable, boolean showHistoryItem,
                                boolean showPicons, boolean largeScreen, boolean largeLayout,
                                String tag, DiffUtil.ItemCallback<EpgEvent> diffUtilCCallbacks,
                                boolean refreshAtStart, BasePagerAdapter pagerAdapter, int maxEvents) {
        super(activity, callbacks, recyclerView, diffUtilCCallbacks, pagerAdapter,
                maxEvents);

        this.tag = tag;
        this.searchText = filterText;
        this.clickable = clickable;
        iconBouquetEnabled = EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_bouquets_enabled);
        this.showPicons = showPicons;
        this.itemLayout = itemLayout;
        bouquetLineText = context.getString(R.string.bq_line);
        notInBouquetText = context.getString(R.string.svc_not_in_bq);
        Integer piconSize = Preferences.getInstance(context).getProfileInt("picon_size", 0);
        this.piconSize = piconSize;

        String settingName = Preferences.getInstance(context).toProfileKey("show_channel_name");
        Preferences.getInstance(context).getPrefs().getBoolean(
                settingName, false);

        // Loading starts last, after searchText, tag and the display fields are set;
        // refreshAtStart is passed through unchanged.
        refreshAtFirstVisible((ServiceGroup) null, (Service2) null, refreshAtStart);

    }

    @Override
    public EpgEvent readEvent(Cursor cursor, ItemMarker viewHolder) {
        final EpgEvent e = new EpgEvent();
        ServiceColumns holder = (ServiceColumns) viewHolder;
        // The title column supplies both the display name and the event URL; the bouquet column
        // goes into description, which the bind and sameEvent read.
        e.setName(cursor.getString(holder.titleIndex));
        e.setServiceRef(cursor.getString(holder.refIndex));
        e.setEventUrl(cursor.getString(holder.titleIndex));
        e.description = cursor.getString(holder.bouquetIndex);
        return e;
    }

    @Override
    public ItemMarker createColumnMap(Cursor cursor) {
        ServiceColumns map = new ServiceColumns();
        map.refIndex = (cursor.getColumnIndexOrThrow("serviceref"));
        map.titleIndex = (cursor.getColumnIndexOrThrow("title"));
        map.bouquetIndex = (cursor.getColumnIndexOrThrow("bouquet"));
        return map;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final ServiceViewHolder holder = (ServiceViewHolder) viewHolder;

        final EpgEvent item = getEventAtPosition(position, true);

        // Hidden items have their texts cleared and their logo and channel name hidden before
        // returning, since a recycled view may still show another row.
        if (item.hidden) {
            holder.nameLabel.setText("");
            holder.timeLabel.setText("");
            holder.logoButton.setVisibility(View.GONE);
            holder.logoImageButton.setVisibility(View.GONE);
            holder.channelNameLabel.setVisibility(View.GONE);
            return;

        }

        // A value of -1 keeps the layout's text sizes; any other value sets the name to the large
        // size and the reference to the small size, in sp.
        if (getPiconSizeLarge() != -1) {

            holder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeLarge());
            holder.timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeSmall());

        }

        // New listeners are set on every bind so a recycled view always acts on the item now at
        // this position.
        holder.itemView.setOnClickListener(new ItemClickListener(this, item));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, item));
        bindRowListeners(holder.itemView, item, false);
        applyBackground(holder.row);

        holder.nameLabel.setText(item.getDisplayName());
        holder.timeLabel.setText(item.getServiceRef());
        String bouquets = "";
        // For example, description "Favourites" gives bouquetLineText, a space and "Favourites"; a
        // null or empty description gives notInBouquetText.
        if (item.description != null && item.description.length() > 0) {
            bouquets = bouquetLineText + " " + item.description;
        } else {
            bouquets = notInBouquetText;
        }
        holder.afterLabel.setText(bouquets);
        // Picons are suppressed when showPicons is false; without an icon the bouquet drawable is
        // shown centered, while an icon is fitted to the button.
        final boolean hasIcon = bindPicon(item.getServiceRef(),
                item.getEventUrl(), holder.logoButton, null, position,
                !showPicons, item, false, holder.channelNameLabel,
                false, false, piconSize, largeLayout);
        if (!hasIcon) {
            holder.logoButton.setImageDrawable(iconBouquetEnabled);
            holder.logoButton.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            holder.logoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // The text logo button is always hidden in this list.
        holder.logoImageButton.setVisibility(View.GONE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);

        return new ServiceViewHolder(view);
    }

    @Override
    public boolean isSelectionMode() {
        return true;
    }

    @Override
    public void showMessage(String message) {
        this.searchText = message;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_actionbar_services;
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.search_no_services;
    }

    @Override
    public Cursor queryCursor() {
        return EpgManager.getInstance(context).database
                .searchServices(searchText);
    }

    /**
     * Broadcasts the new item count under "SERVICES_SEARCH_COUNT" to registered listeners.
     */
    @Override
    public void onPageItemsChanged(int size, List<EpgEvent> events) {
        EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners("SERVICES_SEARCH_COUNT",
                size);

    }

    /**
     * Saves the scroll position under this adapter's tag when callbacks exist, then reloads
     * without forcing a refresh; the position argument only goes to the base class.
     */
    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        if (callbacks != null) {
            callbacks.saveScrollPosition(recyclerView, tag);
        }
        refreshAtFirstVisible((ServiceGroup) null, (Service2) null, false);
    }

    /**
     * Returns true only when clickable, which also tells ItemLongClickListener that the long press
     * was consumed.
     */
    @Override
    public boolean toggleSelection(View view, EpgEvent item) {
        if (clickable) {
            super.toggleSelection(view, item);
            return true;
        }
        return false;
    }

    /**
     * Day offsets do not change this list.
     */
    @Override
    public void setDayOffset(int offset) {

    }

    /**
     * Two events also match when the base check fails but both have the same service ref and the
     * same bouquet description, with neither old value null; for example, ref "A" with bouquet "B"
     * on both sides counts as one row.
     */
    @Override
    public boolean sameEvent(EpgEvent oldEvent, EpgEvent newEvent) {
        if (!super.sameEvent(oldEvent, newEvent)) {
            if (oldEvent.getServiceRef() != null &&
                    oldEvent.getServiceRef().equals(newEvent.getServiceRef())
                    && oldEvent.description != null &&
                    oldEvent.description.equals(newEvent.description)) {
                return true;
            } else
                return false;

        }
        return true;
    }

}
