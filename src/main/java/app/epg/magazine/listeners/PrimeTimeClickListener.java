/*
 * Jumps the magazine view to prime time on the owner's current date shifted by a fixed number of
 * days. The hour and minute come from a stored profile preference, with a default when none is
 * saved.
 */
package app.epg.magazine.listeners;

import android.view.View;

import app.listeners.Preferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PrimeTimeClickListener implements View.OnClickListener {

    public PrimeTimeClickListener(EpgMagazineFragment owner, int dayOffset) {
        this.owner = owner;
        this.dayOffset = dayOffset;
    }

    @Override
    public void onClick(View v) {
        Calendar gc = GregorianCalendar.getInstance();

        gc.setTimeInMillis(EpgMagazineFragment.getCurrentDate(owner).getTimeInMillis());
        // 20 and 15 give a default prime time of 20:15 when no preference value is stored.
        int time = 20;
        int time2 = 15;

        Preferences instance = Preferences.getInstance(owner.getActivity());
        String key = instance.toProfileKey("prime_time");

        long d = instance.getPrefs().getLong(key, 0);

        // Only positive stored millis override the default; the stored value's date is ignored and
        // only its hour and minute are copied.
        if (d > 0) {
            GregorianCalendar dbefore = new GregorianCalendar();
            dbefore.setTimeInMillis(d);
            time = dbefore.get(GregorianCalendar.HOUR_OF_DAY);
            time2 = dbefore.get(GregorianCalendar.MINUTE);
        }

        gc.set(GregorianCalendar.HOUR_OF_DAY, time);
        gc.set(GregorianCalendar.MINUTE, time2);
        // The day shift comes after setting the time, so with an offset of 1 and the default the
        // target is 20:15 on the following day.
        gc.add(GregorianCalendar.DAY_OF_YEAR, this.dayOffset);
        EpgMagazineFragment.getMagazineView(owner).setCurrentDate(gc);
    }

    public final EpgMagazineFragment owner;
    public final int dayOffset;
}
