/*
 * Schedules and receives the automatic data update. setAlarm computes the next run with nextRun,
 * arms a wake-up alarm with a broadcast back to this receiver, and saves the time as a profile
 * string. A disabled setting cancels the alarm with the same request code instead. When the alarm
 * fires, onReceive starts BackgroundService in the foreground with AUTO_UPDATE. The periodic alarm
 * is not re-armed here.
 */
package de.zenrotec.dreamepg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;

import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;

/**
 * Starts the scheduled data update (BackgroundService with AUTO_UPDATE) when its alarm fires.
 * setAlarm arms the alarm from the profile's update settings, or cancels it when updates are off.
 */
public class AlarmManagerReceiver extends BroadcastReceiver {

    /**
     * The request code that setAlarm's shorter overload always uses, so the periodic alarm
     * replaces itself instead of piling up.
     */
    private static final int REQUEST_CODE = 123;

    @Override
    public void onReceive(Context context, Intent intent) {
        EpgManager.log("AlarmManagerReceiver: start scheduled data update", false, false, false);
        Intent service = new Intent(context, BackgroundService.class);
        service.putExtra("AUTO_UPDATE", "true");
        // The service is started in the foreground so it may run while the app is in the
        // background.
        ContextCompat.startForegroundService(context, service);
    }

    public static void setAlarm(Context context, boolean enabled, String interval, long time, boolean automatic) {
        setAlarm(context, enabled, interval, time, automatic, REQUEST_CODE);
    }

    /**
     * Arms the alarm at the next time after now that lies on the update time's time of day plus a
     * whole number of intervals (hours; "0" means once a day), and stores it as next_autoupdate.
     * A separate request code keeps a one-off retry from replacing the periodic alarm.
     */
    public static void setAlarm(Context context, boolean enabled, String interval, long time, boolean automatic, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and component yield the same PendingIntent, so cancel and set both
        // act on the alarm armed earlier.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, AlarmManagerReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!enabled) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        long next = nextRun(time, interval, System.currentTimeMillis());
        // set is a single shot, so each run needs a later setAlarm call for the next one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);
        Preferences.getInstance(context).putProfileString("next_autoupdate", EpgDatabase.dbDateTime().format(new Date(next)));
    }

    static long nextRun(long time, String interval, long now) {
        int hours;
        try {
            hours = Integer.parseInt(interval);
        } catch (NumberFormatException e) {
            // An interval that is not a number counts as 0, which the loop below treats as a
            // 24-hour step. Negative values get the same 24-hour step.
            hours = 0;
        }
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now);
        next.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
        // Seconds and milliseconds are zeroed, so a run lands on the whole minute of the update
        // time.
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // from the same time a day earlier, so that steps between midnight and today's time count
        next.add(Calendar.DAY_OF_YEAR, -1);
        while (next.getTimeInMillis() <= now) {
            // Steps forward until strictly after now. For example, update time 20:30, interval "6"
            // and now 10:00: the start is 20:30 the day before, then 02:30 and 08:30 still lie
            // before now, so 14:30 today is returned. With "0" the step is 24 hours, giving 20:30
            // today.
            next.add(Calendar.HOUR_OF_DAY, hours > 0 ? hours : 24);
        }
        return next.getTimeInMillis();
    }
}
