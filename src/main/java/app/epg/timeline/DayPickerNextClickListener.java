/*
 * Click handler that moves the owner's timeline to the date of the third entry returned by
 * EpgManager's getOverviewItems and then closes the floating action menu.
 */
package app.epg.timeline;

import android.view.View;

import app.enigma.web.EpgManager;
import app.model2.DatedLabel;

import com.github.clans.fab.FloatingActionMenu;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DayPickerNextClickListener implements View.OnClickListener {
		public final TimelineFragment owner;
		public DayPickerNextClickListener(TimelineFragment owner) {
				this.owner = owner;
		}
		@Override
		public void onClick(View view) {
				final Calendar calendar = GregorianCalendar.getInstance(EpgManager.getTimeZone());
				final ArrayList<DatedLabel> pickerItems = EpgManager.getInstance(owner.getMainActivity()).getOverviewItems(false, true, 2, true, true);
				// Index 2 is read, so the list needs at least three entries. The date is copied
				// into a calendar set to EpgManager's time zone.
				calendar.setTime(pickerItems.get(2).date);
				TimelineFragment.getTimelineView(owner).setCurrentDate(calendar);

				final FloatingActionMenu fabMenu = (FloatingActionMenu) TimelineFragment.getRootView(owner).findViewById(R.id.fab_menu);
				fabMenu.close(true);
		}
}
