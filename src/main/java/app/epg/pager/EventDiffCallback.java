/*
 * DiffUtil callback for EpgEvent lists: rows match by service reference, and contents match by
 * display name, start seconds and airing flag.
 */
package app.epg.pager;

import android.support.v7.util.DiffUtil;

import app.model2.EpgEvent;

public class EventDiffCallback extends DiffUtil.ItemCallback {

    public EventDiffCallback(EpgNowPagerAdapter epgNowPagerAdapter) {
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        EpgEvent i1 = (EpgEvent) oldItem;
        EpgEvent i2 = (EpgEvent) newItem;
        return (i1 == null && i2 == null) || (i1.getServiceRef() != null && i1.getServiceRef().equals(i2.getServiceRef()));
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        EpgEvent i1 = (EpgEvent) oldItem;
        EpgEvent i2 = (EpgEvent) newItem;
        // A change in title, start time or airing state makes DiffUtil rebind the row.
        return (i1 == null && i2 == null) || (i1 != null && i2 != null && i1.getDisplayName() != null && i1.getDisplayName().equals(i2.getDisplayName()) && i1.getStartSeconds() == i2.getStartSeconds() && i1.isAiring() == i2.isAiring());
    }
}
