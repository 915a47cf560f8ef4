/*
 * Lists selectable time entries in a RecyclerView as chips, each with a prime or timer icon, and
 * highlights the entry matching the current choice. loadPage turns the DatedLabel items from
 * EpgManager.getOverviewItems into lightweight EpgEvent rows in a single page. Tapping a row sends
 * the chosen event to EpgManager listeners under selectedTimeTag. Whenever page items change, a
 * SPINNER_TIME_AVAILABLE event is sent. ItemDiffCallback compares rows by display name only.
 */
package app.dialogs;

import android.app.Activity;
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
import app.epg.list.BaseEventAdapter.PageResult;
import app.epg.list.BasePagerAdapter;
import app.epg.list.MagazineCallbacks;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.util.Strings;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectionAdapter extends CursorRecyclerAdapter<TimeSelectionAdapter.TimeViewHolder> implements MagazineCallbacks {
    public final boolean highlightSelection;

    public final int itemLayoutId;

    /**
     * The property name used when a tapped time is sent to EpgManager listeners.
     */
    public final String selectedTimeTag;

    public final Drawable primeIcon;
    public final Drawable timerIcon;
    /**
     * Compared exactly with each row's display name to pick the highlighted row; an empty string
     * is used when no visible text is given.
     */
    public final String selectedText;

    public TimeSelectionAdapter(Activity context, int lineLayoutId, RecyclerView recyclerView, String listSettingsTag, BasePagerAdapter parent, int peekNext, DreamFragment dreamFragment, String selectedTimeTag, CharSequence visibleText, boolean highlight) {
        super(context, lineLayoutId, recyclerView, listSettingsTag, new ItemDiffCallback(), parent, peekNext);

        this.tag = "TimeSelection";

        this.selectedTimeTag = selectedTimeTag;
        EpgManager.getInstance(context).getThemeDrawable(R.attr.chipSelectedDrawable);
        this.primeIcon = EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_drawer_bouquet);
        this.timerIcon = EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_list_timer);
        this.itemLayoutId = lineLayoutId;
        // The highlight flag is passed as two of the arguments to getOverviewItems in loadPage.
        this.highlightSelection = highlight;

        if (visibleText != null)
            this.selectedText = visibleText.toString();
        else
            this.selectedText = "";

        // Runs last, so every field used while loading and binding is already set.
        this.refreshAtFirstVisible(null, null, false);
    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public int getPageSize() {
        // With a page size of 10000, loadPage returns the whole list at once, ignores the
        // requested page number and always reports page 0.
        return 10000;
    }

    @Override
    public PageResult loadPage(int pageNumber, int pageSize, ServiceGroup currentGroup, Service2 filterSubservice) {
        PageResult result = new PageResult();

        List<EpgEvent> events = new ArrayList<EpgEvent>();
        // The list is fetched through the static DreamFragment.mainActivity, not through the
        // adapter's own context.
        List<DatedLabel> labels = EpgManager.getInstance(DreamFragment.mainActivity).getOverviewItems(false, true, 0, highlightSelection, highlightSelection);

        int pos = 0;

        for (DatedLabel label : labels) {
            EpgEvent event = new EpgEvent();
            event.setName(label.label);
            event.setStartTime(label.date);
            // The channel number field holds the list index here: the first label gets 0, the
            // second 1, and so on.
            event.setChannelNumber(pos);
            events.add(event);
            pos++;
        }

        result.events = events;
        result.totalCount = events.size();
        result.page = 0;

        return result;
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageView logoView;
        public RelativeLayout selectionLine;

        public TimeViewHolder(View itemView) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.timeText);
            logoView = (ImageView) itemView.findViewById(R.id.imageButtonLogo);
            selectionLine = (RelativeLayout) itemView.findViewById(R.id.layoutSelectionLine);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        final TimeViewHolder timeHolder = (TimeViewHolder) holder;
        final EpgEvent timeset = getEventAtPosition(pos, true);
        timeHolder.timeText.setText(timeset.getDisplayName());

        // Any display name containing "Prime" (case-sensitive) gets the prime icon; every other
        // row gets the timer icon.
        if (timeset.getDisplayName().contains("Prime"))
            timeHolder.logoView.setImageDrawable(primeIcon);
        else
            timeHolder.logoView.setImageDrawable(timerIcon);

        // In the highlighted row, the selection chip matches the dark or light theme and the text
        // is bold.
        if (selectedText.equals(timeset.getDisplayName())) {
            if (EpgManager.getDefaultInstance().isDarkTheme())
                timeHolder.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            else
                timeHolder.selectionLine.setBackgroundResource(R.drawable.chip_selection);

            timeHolder.timeText.setTypeface(null, Typeface.BOLD);
        } else {
            // Recycled holders may still carry the bold text and chip of an earlier row, so both
            // are reset here.
            timeHolder.timeText.setTypeface(null, Typeface.NORMAL);
            timeHolder.selectionLine.setBackgroundDrawable(null);
        }

        // The position is read when the click happens, not at bind time, so it stays correct after
        // the list shifts.
        timeHolder.itemView.setOnClickListener((v) -> selectTime(holder.getAdapterPosition()));
        timeHolder.timeText.setOnClickListener((v) -> selectTime(holder.getAdapterPosition()));
    }


    public void selectTime(int pos) {
        EpgEvent timeset = getEventAtPosition(pos, true);

        Strings.newBuilder("Selected time ").append(timeset.getDisplayName()).toString();
        EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners(selectedTimeTag, timeset);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows use the layout id given to the constructor.
        View view = LayoutInflater.from(context).inflate(itemLayoutId, viewGroup, false);
        return new TimeViewHolder(view);
    }

    @Override
    public void onPageItemsChanged(int page, List<EpgEvent> newEvents) {
        EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners("SPINNER_TIME_AVAILABLE", (Object) "");
    }

    @Override
    public void scrollToPosition(int pos) {
        // The requested position is ignored; the list is reloaded from the first visible item
        // instead.
        refreshAtFirstVisible(null, null, false);
    }
}
