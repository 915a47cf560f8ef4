package app.epg.single;

import android.support.v7.util.DiffUtil;

import app.model2.EpgEvent;

/**
 * DiffUtil callback for efficient updates of EPG single list adapter
 * Compares EpgEvent objects to determine if they changed
 */
public final class EventDiffCallback extends DiffUtil.ItemCallback<EpgEvent> {

    /**
     * Start time alone identifies an item, so two events with equal start seconds count as the
     * same item.
     */
    @Override
    public boolean areItemsTheSame(final EpgEvent oldItem, final EpgEvent newItem) {
        // Items are the same if they have the same start time
        return oldItem.getStartSeconds() == newItem.getStartSeconds();
    }

    /**
     * A null old display name always reports a change, so that row is rebound on every diff.
     */
    @Override
    public boolean areContentsTheSame(final EpgEvent oldItem, final EpgEvent newItem) {
        // Contents are the same if start time, display name and airing state match
        return oldItem.getStartSeconds() == newItem.getStartSeconds()
                && oldItem.getDisplayName() != null
                && oldItem.getDisplayName().equals(newItem.getDisplayName())
                && oldItem.isAiring() == newItem.isAiring();
    }
}
