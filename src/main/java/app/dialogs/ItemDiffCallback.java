/*
 * Tells DiffUtil how to compare EpgEvent rows, using only the display name both for identity and
 * for content.
 */
package app.dialogs;

import android.support.v7.util.DiffUtil;

import app.model2.EpgEvent;

public final class ItemDiffCallback extends DiffUtil.ItemCallback {
    public ItemDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        EpgEvent oldEvent = (EpgEvent) oldItem;
        EpgEvent newEvent = (EpgEvent) newItem;
        // A null old display name counts as different even when the new name is also null, so such
        // rows never match.
        return oldEvent.getDisplayName() != null && oldEvent.getDisplayName().equals(newEvent.getDisplayName());
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        EpgEvent oldEvent = (EpgEvent) oldItem;
        EpgEvent newEvent = (EpgEvent) newItem;
        return oldEvent.getDisplayName() != null && oldEvent.getDisplayName().equals(newEvent.getDisplayName());
    }
}
