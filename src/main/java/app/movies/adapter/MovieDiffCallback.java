/*
 * Tells DiffUtil whether two events are the same item, by image URL, and whether their shown
 * content matches, by name, duration divided by 60 and timer id.
 */
package app.movies.adapter;

import android.support.v7.util.DiffUtil;

import app.model2.EpgEvent;

public final class MovieDiffCallback extends DiffUtil.ItemCallback<EpgEvent> {
	
	@Override
	public boolean areItemsTheSame(EpgEvent oldItem, EpgEvent newItem) {
		// A null old URL never matches, even when the new URL is also null.
		return oldItem.imageUrl != null && oldItem.imageUrl.equals(newItem.imageUrl);
	}
	
	@Override
	public boolean areContentsTheSame(EpgEvent oldItem, EpgEvent newItem) {
		// durationSeconds is compared by whole hours: 0 and 59 match, 59 and 60 do not.
		return oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName()) && oldItem.durationSeconds / 60 == newItem.durationSeconds / 60 &&
				oldItem.timerId == newItem.timerId;
	}
}
