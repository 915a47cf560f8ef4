package app.listeners2;

import android.support.v7.util.DiffUtil;
import app.model2.EpgEvent;

public final class TimerDiffCallback extends DiffUtil.ItemCallback<EpgEvent> {

	@Override
	public boolean areItemsTheSame(EpgEvent oldItem, EpgEvent newItem) {
		// Identity is the quality field together with the display name and the time span; a null
		// quality never matches, so such rows are always treated as new.
		return oldItem.quality != null && oldItem.quality.equals(newItem.quality)
				&& (oldItem.getDisplayName() == null ? newItem.getDisplayName() == null : oldItem.getDisplayName().equals(newItem.getDisplayName()))
				&& oldItem.getStartSeconds() == newItem.getStartSeconds() && oldItem.getEndSeconds() == newItem.getEndSeconds();
	}

	@Override
	public boolean areContentsTheSame(EpgEvent oldItem, EpgEvent newItem) {
		// A null display name never counts as equal, which forces a rebind.
		return oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName()) && oldItem.getStartSeconds() == newItem.getStartSeconds()
				&& oldItem.getEndSeconds() == newItem.getEndSeconds();
	}
}
