/*
 * Decides when two auto timer list rows are the same entry and when their displayed content is
 * unchanged, so a list diff can keep or redraw rows. Each event is cast to AutoTimer.
 */
package app.listeners2;

import android.support.v7.util.DiffUtil;
import app.autotimer.AutoTimer;
import app.model2.EpgEvent;

public class AutoTimerDiffCallback extends DiffUtil.ItemCallback<EpgEvent> {

	public AutoTimerDiffCallback(TimerPagerAdapter timerPagerAdapter) {
	}

	@Override
	public boolean areItemsTheSame(EpgEvent oldItem, EpgEvent newItem) {
		// Identity is the name alone. A null name on the old item never matches, so that row is
		// always treated as new.
		return ((AutoTimer) oldItem).name != null && ((AutoTimer) oldItem).name.equals(((AutoTimer) newItem).name);
	}

	@Override
	public boolean areContentsTheSame(EpgEvent oldItem, EpgEvent newItem) {
		// Contents count as unchanged only when both the display name and the channel name are
		// non-null on the old item and equal on the new one.
		return oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName()) && ((AutoTimer) oldItem).getChannelName() != null
				&& ((AutoTimer) oldItem).getChannelName().equals(((AutoTimer) newItem).getChannelName());
	}
}
