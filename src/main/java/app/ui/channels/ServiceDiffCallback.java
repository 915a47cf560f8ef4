/*
 * Lets the recycler diff treat two services as the same item with unchanged content exactly when
 * their display names are equal; a null old name never matches, so such items are always treated
 * as changed.
 */
package app.ui.channels;

import android.support.v7.util.DiffUtil;

import app.model2.EpgEvent;

public final class ServiceDiffCallback extends DiffUtil.ItemCallback<EpgEvent> {
    @Override
    public boolean areItemsTheSame(EpgEvent oldItem, EpgEvent newItem) {
        return oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName());
    }

    @Override
    public boolean areContentsTheSame(EpgEvent oldItem, EpgEvent newItem) {
        return oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName());
    }
}
