/*
 * Click handler that jumps the owner's timeline to prime time on the owner's current day shifted
 * by dayOffset days. Hour and minute come from the profile preference prime_time, stored as epoch
 * millis; when that value is missing or not positive, they fall back to 20:15.
 */
package app.epg.timeline;

import android.view.View;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PrimeTimeClickListener implements View.OnClickListener {

		public final TimelineFragment owner;
		public final int dayOffset;

		public PrimeTimeClickListener(TimelineFragment owner, int dayOffset) {
				this.owner = owner;
				this.dayOffset = dayOffset;
		}

		@Override
		public void onClick(View view) {

				final Calendar calendar = GregorianCalendar.getInstance(EpgManager.getTimeZone());

				// Starts from a copy of the owner's date, so seconds and milliseconds are kept and
				// only hour and minute are replaced.
				calendar.setTimeInMillis(TimelineFragment.getToday(owner).getTimeInMillis());

				// Load from prefs
				int primeTimeHour = 20;
				int primeTimeMin = 15;

				final Preferences prefs = Preferences.getInstance(owner.getMainActivity());
				final String key = prefs.toProfileKey("prime_time");
				final long primeTime = prefs.getPrefs().getLong(key, 0);

				// Only the stored instant's hour and minute, read in EpgManager's time zone, are
				// used; its date is ignored.
				if (primeTime > 0) {
						final GregorianCalendar cal = new GregorianCalendar(EpgManager.getTimeZone());
						cal.setTimeInMillis(primeTime);

						primeTimeHour = cal.get(Calendar.HOUR_OF_DAY);
						primeTimeMin = cal.get(Calendar.MINUTE);
				}

				calendar.set(Calendar.HOUR_OF_DAY, primeTimeHour);
				calendar.set(Calendar.MINUTE, primeTimeMin);

				// The offset is applied after the time is set. For example, with the defaults and
				// dayOffset 1 the result is tomorrow at 20:15, and the calendar rolls into the
				// next month or year when needed.
				calendar.add(Calendar.DAY_OF_YEAR, dayOffset);

				TimelineFragment.getTimelineView(owner).setCurrentDate(calendar);
		}
}
