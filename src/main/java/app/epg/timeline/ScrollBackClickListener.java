/*
 * Click handler that moves the timeline back from the current time by half its visible span, then
 * closes the floating action menu.
 */
package app.epg.timeline;

import android.view.View;

import app.enigma.web.EpgManager;

import com.github.clans.fab.FloatingActionMenu;

import de.zenrotec.dreamepg.free.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScrollBackClickListener implements View.OnClickListener {
		public final TimelineFragment owner;
		public ScrollBackClickListener(TimelineFragment owner) {
				this.owner = owner;
		}
		@Override
		public void onClick(View view) {
				final Calendar calendar = GregorianCalendar.getInstance(EpgManager.getTimeZone());
				// Preset negative value (backwards)
				calendar.add(Calendar.MINUTE, -TimelineFragment.getTimelineView(owner).getVisibleMinutes() / 2);
				TimelineFragment.getTimelineView(owner).setCurrentDate(calendar);

				FloatingActionMenu fabMenu = (FloatingActionMenu) TimelineFragment.getRootView(owner).findViewById(R.id.fab_menu);
				fabMenu.close(true);
		}
}
