/*
 * Lists every bouquet known to EpgManager as a selectable row with a TV or radio icon, and can
 * append entries for all TV and all radio services. loadPage returns the whole list as a single
 * page. onPageItemsChanged then broadcasts that bouquets are available. Each bind highlights the
 * row whose title matches the listener's current bouquet. A tap sets that bouquet on the listener
 * and announces it under prefKey. The constructor starts the first load, and scrollToPosition
 * repeats it.
 */
package app.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.CursorRecyclerAdapter;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.MagazineCallbacks;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class BouquetSelectionAdapter extends CursorRecyclerAdapter<BouquetSelectionAdapter.BouquetSelectionHolder> implements MagazineCallbacks {
    /**
     * The icons are resolved once from the theme and reused on every bind.
     */
    public final Drawable tvIcon;
    public final Drawable radioIcon;
    public final int itemLayout;
    public final DreamFragment listener;
    /**
     * When set, loadPage appends the all-TV and all-radio entries after the real bouquets.
     */
    public final boolean showAllEntries;
    /**
     * The event key under which a tapped bouquet is announced to EpgManager listeners.
     */
    public final String prefKey;

    public BouquetSelectionAdapter(Activity activity, int i, RecyclerView recyclerView, String str, BasePagerAdapter pagerAdapter, int i2, DreamFragment downloadListener, String prefKey, boolean left) {
        super(activity, i, recyclerView, str, new BouquetDiffCallback(), pagerAdapter, i2);
        this.tag = "BouquetSelection";
        this.prefKey = prefKey;
        this.showAllEntries = left;
        EpgManager.getInstance((Context) activity).getThemeDrawable(R.attr.chipSelectedDrawable);
        this.tvIcon = EpgManager.getInstance((Context) activity).getThemeDrawable(R.attr.icon_bq_tv);
        this.radioIcon = EpgManager.getInstance((Context) activity).getThemeDrawable(R.attr.icon_bq_radio);
        this.itemLayout = i;
        this.listener = downloadListener;
        this.refreshAtFirstVisible((ServiceGroup) null, (Service2) null, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        View.OnClickListener newListener;
        BouquetSelectionHolder holder = (BouquetSelectionHolder)viewHolder;
        ServiceGroup bq = (ServiceGroup)this.getEventAtPosition(i, true);
        holder.nameText.setText(bq.name3);
        if (bq.radio) {
            holder.logoView.setImageDrawable(this.radioIcon);
        } else {
            holder.logoView.setImageDrawable(this.tvIcon);
        }
        // The current bouquet is found by title, so the synthetic entries match through ALL_TV and
        // ALL_RADIO. The dark theme gets its own selection drawable.
        if (bq.title.equals(this.listener.getBouquet().title)) {
            if (EpgManager.getDefaultInstance().isDarkTheme()) {
                holder.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            } else {
                holder.selectionLine.setBackgroundResource(R.drawable.chip_selection);
            }
            holder.nameText.setTypeface(null, Typeface.BOLD);
        } else {
            // Both the typeface and the background are reset, because recycled holders would
            // otherwise keep another row's highlight.
            holder.nameText.setTypeface(null, Typeface.NORMAL);
            holder.selectionLine.setBackgroundDrawable(null);
        }
        // The position is read at click time via getAdapterPosition, so the tap selects the right
        // item even if rows moved after this bind.
        newListener = v -> this.selectBouquet(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(newListener);
        holder.nameText.setOnClickListener(newListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BouquetSelectionHolder(LayoutInflater.from(context).inflate(this.itemLayout, viewGroup, false));
    }

    @Override
    public BaseEventAdapter.PageResult loadPage(int pos, int count, ServiceGroup bq, Service2 service) {
        BaseEventAdapter.PageResult result = new BaseEventAdapter.PageResult();
        List<EpgEvent> bqItems = new ArrayList<>();
        for (ServiceGroup sg : EpgManager.getInstance((Context) DreamFragment.mainActivity).getBouquets()) {
            bqItems.add(sg);
        }
        if (this.showAllEntries) {
            ServiceGroup sg = new ServiceGroup(0);
            sg.setName(DreamFragment.mainActivity.getString(R.string.all_services_tv));
            sg.title = "ALL_TV";
            bqItems.add(sg);
            sg = new ServiceGroup(0);
            sg.setName(DreamFragment.mainActivity.getString(R.string.all_services_radio));
            sg.title = "ALL_RADIO";
            bqItems.add(sg);
        }
        result.events = bqItems;
        result.totalCount = bqItems.size();
        result.page = 0;
        return result;
    }

    @Override
    public int getPageSize() {
        // loadPage returns the whole list as one page, whatever this size is.
        return 10000;
    }

    @Override
    public void onPageItemsChanged(int current, List<EpgEvent> events) {
        // Every change to the loaded items broadcasts SPINNER_BQ_AVAILABLE with an empty payload.
        EpgManager.getInstance((Context) DreamFragment.mainActivity).notifyListeners("SPINNER_BQ_AVAILABLE", (Object) "");
    }

    @Override
    public boolean sameEvent(EpgEvent epgEvent, EpgEvent epgEvent2) {
        // Adds display-name equality to the base match, the same test BouquetDiffCallback uses.
        // The first event's name must be non-null.
        return super.sameEvent(epgEvent, epgEvent2) || (epgEvent != null && epgEvent2 != null
                && epgEvent.getDisplayName() != null && epgEvent.getDisplayName().equals(epgEvent2.getDisplayName()));
    }

    @Override
    public void scrollToPosition(int i) {
        // The index is ignored; the list is refreshed with no target bouquet or service.
        this.refreshAtFirstVisible((ServiceGroup) null, (Service2) null, false);
    }

    public void selectBouquet(int i) {
        ServiceGroup serviceGroup = (ServiceGroup) this.getEventAtPosition(i, true);
        new StringBuilder("Selected bouquet ").append(serviceGroup.name3).toString();
        // The listener's bouquet is set before the broadcast, so receivers and later binds already
        // see the new choice as current.
        this.listener.setBouquet(serviceGroup);
        EpgManager.getInstance((Context) DreamFragment.mainActivity).notifyListeners(this.prefKey, serviceGroup);
    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public boolean keepCursorOpen() {
        return false;
    }

    /**
     * Caches the row's name, icon and selection-line views once, when the holder is created.
     */
    class BouquetSelectionHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView logoView;
        public RelativeLayout selectionLine;

        public BouquetSelectionHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.bouquetText);
            this.logoView = itemView.findViewById(R.id.imageButtonLogo);
            this.selectionLine = itemView.findViewById(R.id.layoutSelectionLine);
        }
    }
}
