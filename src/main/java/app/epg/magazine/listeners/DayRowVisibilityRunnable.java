/*
 * Shows or hides a table row that holds the day selection, following a boolean stored under a
 * profile-specific preference key.
 */
package app.epg.magazine.listeners;

import android.view.View;
import android.widget.TableRow;

import app.listeners.Preferences;

public class DayRowVisibilityRunnable implements Runnable {

    public DayRowVisibilityRunnable(EpgMagazineFragment owner, TableRow row) {
        this.row = row;
    }

    @Override
    public void run() {
        Preferences prefs = Preferences.peekInstance();
        String key = prefs.toProfileKey("check_show_dayselection_magazine");

        // The default of true shows the row when the setting was never saved; GONE rather than
        // INVISIBLE also frees the row's layout space.
        boolean showDays = prefs.getPrefs().getBoolean(key, true);

        if (showDays) {
            row.setVisibility(View.VISIBLE);
        }
        else {
            row.setVisibility(View.GONE);
        }
    }

    public final TableRow row;
}
