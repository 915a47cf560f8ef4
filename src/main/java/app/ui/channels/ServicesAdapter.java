/*
 * Shows the services of the fragment's current bouquet in a RecyclerView, numbered, optionally
 * with picons, and with the fragment's chosen service highlighted. loadPage builds the whole list
 * as one page from the bouquet's limitedServices, skipping sub-services and applying the search
 * text. refreshAtFirstVisible reruns it on construction, on each search change and on scroll
 * requests. A tap stores the service in the fragment and broadcasts it through EpgManager under
 * resultKey.
 */
package app.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.CursorRecyclerAdapter;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.epg.list.BaseEventAdapter;
import app.epg.list.MagazineCallbacks;
import app.model2.EpgEvent;
import app.model2.ServiceGroup;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter
        extends CursorRecyclerAdapter<ServicesAdapter.ServiceViewHolder>
        implements MagazineCallbacks {
    /**
     * Property name under which onItemClicked broadcasts the chosen service.
     */
    public final String resultKey;
    public boolean showLogos;
    public final DreamFragment fragment;
    public final int layoutId;
    public String searchText;

    public ServicesAdapter(Activity context, int id, RecyclerView recyclerView, String filter,
                           BasePagerAdapter pagerAdapter, int pageSize, DreamFragment fragment, String resultKey) {
        super(context, id, recyclerView, filter, new ServiceDiffCallback(), pagerAdapter, pageSize);
        this.tag = "ServicesSelection";
        this.resultKey = resultKey;
        EpgManager.getInstance(context).getThemeDrawable(R.attr.chipSelectedDrawable);
        this.layoutId = id;
        this.fragment = fragment;
        // Logo display follows the inherited usePicons setting at construction time.
        this.showLogos = usePicons;
        refreshAtFirstVisible(null, null, false);
    }

    @Override
    public int getPageSize() {
        // Paired with loadPage, which always returns every match as page 0.
        return 10000;
    }

    @Override
    public BaseEventAdapter.PageResult loadPage(int page, int pageSize, ServiceGroup filter, Service2 service) {
        BaseEventAdapter.PageResult result = new BaseEventAdapter.PageResult();
        final List<EpgEvent> events = new ArrayList<>();
        final List<String> servicerefs = new ArrayList<>();
        // Without a fragment the page is empty. A blank or whitespace-only search keeps every
        // non-sub-service; otherwise it is a case-insensitive substring test on serviceName using
        // the untrimmed text, so "news" matches "World News".
        if (fragment != null) {
            for (Service2 s : fragment.getBouquet().limitedServices)
                if (!s.subService && (searchText == null || searchText.trim().length() == 0 || s.serviceName.toLowerCase().contains(searchText.toLowerCase()))) {
                    events.add(s);
                    servicerefs.add(s.getServiceRef());
                }
            // Picons for all kept refs are loaded before the page is returned, ahead of
            // onBindViewHolder's hasPicon check.
            EpgManager.getInstance(DreamFragment.mainActivity).loadPicons(servicerefs);
        }
        result.events = events;
        // totalCount is the number of kept services and page is fixed at 0.
        result.totalCount = events.size();
        result.page = 0;
        return result;
    }

    public void onItemClicked(int position) {
        Service2 service = (Service2) getEventAtPosition(position, true);
        String logString = "Selected service " + service.serviceName;
        // The fragment is updated before the broadcast, so anything reading fragment.getService()
        // in response sees the new choice, and the next bind highlights it.
        fragment.setService(service);
        EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners(resultKey, service);
    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceViewHolder holderBase = (ServiceViewHolder) holder;

        Service2 service = (Service2) getEventAtPosition(position, true);
        // count is zero-based, so count 4 is shown as "5 - <name>".
        int serviceNumber = service.count + 1;
        holderBase.nameText.setText("" + serviceNumber + " - " + service.serviceName);

        // Otherwise the logo is hidden, so a recycled view never keeps another row's picon.
        if (showLogos && EpgManager.getInstance((Context) DreamFragment.mainActivity).hasPicon(service.getServiceRef())) {
            Bitmap b = EpgManager.getInstance(DreamFragment.mainActivity).loadPicon(service.getServiceRef());
            holderBase.logoView.setImageBitmap(b);
            holderBase.logoView.setVisibility(View.VISIBLE);
        } else holderBase.logoView.setVisibility(View.GONE);

        // Selection is matched by service ref. The else branch has to reset both the typeface and
        // the line background because views are recycled.
        if (fragment.getService() != null && service.getServiceRef().equals(fragment.getService().getServiceRef())) {
            if (EpgManager.getDefaultInstance().isDarkTheme())
                holderBase.getSelectionLine().setBackgroundResource(R.drawable.chip_selection_dark);
            else
                holderBase.getSelectionLine().setBackgroundResource(R.drawable.chip_selection);
            holderBase.nameText.setTypeface(null, Typeface.BOLD);
        } else {
            holderBase.nameText.setTypeface(null, Typeface.NORMAL);
            holderBase.getSelectionLine().setBackgroundDrawable(null);
        }

        // getAdapterPosition is read when the tap happens rather than the bound position, so the
        // right item is used even after the list shifts.
        holderBase.itemView.setOnClickListener(v -> {
            onItemClicked(holder.getAdapterPosition());
        });

        holderBase.nameText.setOnClickListener(v -> {
            onItemClicked(holder.getAdapterPosition());
        });
    }

    @Override
    public void onPageItemsChanged(int page, List<EpgEvent> itemsChanged) {
        // Any change is announced as SPINNER_SERVICE_DATA_AVAILABLE with an empty value, whatever
        // page or items changed.
        EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners("SPINNER_SERVICE_DATA_AVAILABLE", "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void showMessage(String message) {
        // The message becomes the new search text, and the refresh reruns loadPage with it.
        searchText = message;
        refreshAtFirstVisible(null, null, false);
    }

    @Override
    public void scrollToPosition(int firstVisibleItem) {
        // The index is not used; the whole list is reloaded.
        refreshAtFirstVisible(null, null, false);
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView logoView;
        public final View selectionLine;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.serviceText);
            logoView = (ImageView) itemView.findViewById(R.id.imageButtonLogo);
            selectionLine = itemView.findViewById(R.id.layoutSelectionLine);
        }

        private View getSelectionLine() {
            return selectionLine;
        }
    }
}
