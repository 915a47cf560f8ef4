/*
 * Tells DiffUtil how to compare EPG events. Two events are the same item when their service
 * reference and start second are equal, and their content is unchanged when the display name is
 * equal. A null reference or name on the old item counts as different.
 */
package app.searchrequest;

import android.support.v7.util.DiffUtil;

import app.model2.EpgEvent;

public class EventItemCallback extends DiffUtil.ItemCallback<EpgEvent> {
    public EventItemCallback(SearchPager searchPager) {
    }

    @Override
    public boolean areItemsTheSame(EpgEvent oldItem,
                                   EpgEvent newItem) {
        return oldItem.getServiceRef() != null && oldItem.getServiceRef().equals(newItem.getServiceRef()) &&
                oldItem.getStartSeconds() == newItem.getStartSeconds();
    }

    @Override
    public boolean areContentsTheSame(EpgEvent oldItem,
                                      EpgEvent newItem) {
        return oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName());
    }
}
