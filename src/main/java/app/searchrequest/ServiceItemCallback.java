/*
 * Tells DiffUtil how to compare service search results. The same item needs an equal service
 * reference and an equal description, while unchanged content needs only an equal service
 * reference. Null values on the old item count as different.
 */
package app.searchrequest;

import android.support.v7.util.DiffUtil;

import app.model2.EpgEvent;

public class ServiceItemCallback extends DiffUtil.ItemCallback<EpgEvent> {
    public ServiceItemCallback(SearchPager searchPager) {
    }

    @Override
    public boolean areItemsTheSame(EpgEvent oldItem,
                                   EpgEvent newItem) {
        return oldItem.getServiceRef() != null && oldItem.getServiceRef().equals(newItem.getServiceRef()) &&
                oldItem.description != null && oldItem.description.equals(newItem.description);
    }

    @Override
    public boolean areContentsTheSame(EpgEvent oldItem,
                                      EpgEvent newItem) {
        return oldItem.getServiceRef() != null && oldItem.getServiceRef().equals(newItem.getServiceRef());
    }
}
