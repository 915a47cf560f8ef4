/*
 * Runnable that shows or hides a table row according to the profile-scoped
 * check_show_dayselection_timeline preference, which defaults to shown.
 */
package app.epg.timeline;

import android.view.View;
import android.widget.TableRow;

import app.listeners.Preferences;

// Visibility Day selection
public class DaySelectionVisibility implements Runnable {
		public final TableRow row;
		public DaySelectionVisibility(TimelineFragment owner, TableRow row) {
				this.row = row;
		}
		@Override
		public void run() {
				final Preferences prefs = Preferences.peekInstance();
				final String key = prefs.toProfileKey("check_show_dayselection_timeline");
				// A hidden row is set to GONE, so it frees its layout space rather than leaving a
				// gap.
				if (prefs.getPrefs().getBoolean(key, true)) {
						row.setVisibility(View.VISIBLE);
				} else
						this.row.setVisibility(View.GONE);
		}
}
