/*
 * Two bouquet entries count as the same item, with the same contents, exactly when the first has a
 * non-null display name equal to the second's.
 */
package app.ui.channels;

import android.support.v7.util.DiffUtil;

import app.model2.EpgEvent;

public final class BouquetDiffCallback extends DiffUtil.ItemCallback<EpgEvent> {

    @Override
    public boolean areItemsTheSame(EpgEvent epgEvent, EpgEvent epgEvent2) {
        return epgEvent.getDisplayName() != null && epgEvent.getDisplayName().equals(epgEvent2.getDisplayName());
    }

    @Override
    public boolean areContentsTheSame(EpgEvent epgEvent, EpgEvent epgEvent2) {
        return epgEvent.getDisplayName() != null && epgEvent.getDisplayName().equals(epgEvent2.getDisplayName());
    }
}
