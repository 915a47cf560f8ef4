/*
 * Turns timer alarms into recording notifications. After the sale and ID checks, an alarm either
 * removes the notification posted under its timer ID, or builds an inbox-style notification whose
 * Show and Hide actions both open MainActivity with the timer's ID, title and start. When an end
 * time is supplied, EpgManager schedules a cancel alarm for that moment. Every path except the
 * sale return and an exception ends by asking EpgManager to update the timer alarms.
 */
package de.zenrotec.dreamepg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.database.EpgDatabase;

import de.zenrotec.dreamepg.free.R;

import java.util.Date;

public class NotificationAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getInstance is called here only for its side effect and its result is discarded; the
		// same holds for Preferences below.
		EpgManager.getInstance(context);
		EpgManager.log("Notification alarm starting", false, false, false);

		Preferences.getInstance(context);
		try {
			// An extra "sale" equal to "true" ends the receiver before any notification or alarm
			// work. Missing extras throw here and land in the catch, which only logs.
			if ("true".equals(intent.getExtras().getString("sale"))) {
				return;
			}

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Date end = null;
			// The int extra becomes a string so it can be logged and parsed again. A missing
			// "timerid" gives 0.
			String timerIds = intent.getExtras().getInt("timerid") + "";
			EpgManager.log("Notification alarm timerid " + timerIds, false,
					false, false);
			int timerId = 0;

			if (timerIds != null) {

				timerIds = timerIds.replace("ID:", "");

				// A value that is not a plain integer after "ID:" is removed throws
				// NumberFormatException, which the catch logs.
				timerId = Integer.parseInt(timerIds);

				// IDs 2000 to 2004 only refresh the timer alarms
				if (timerId >= 2000
						&& timerId < 2005) {
					EpgManager.getInstance(context).updateTimerAlarms(
							Integer.valueOf(timerIds));
					return;
				}

			}

			// A CANCEL alarm removes the notification posted under the same ID that notify uses
			// below, then updates the timer alarms.
			if ("CANCEL".equals(intent.getExtras().getString("action"))) {
				EpgManager.log("Notification alarm CANCEL timerid " + timerIds,
						false, false, false);
				notificationManager.cancel(timerId);
				EpgManager.getInstance(context).updateTimerAlarms(
						Integer.valueOf(timerIds));
				return;
			}

			// The end extra is parsed with the database date-time format. A malformed string
			// throws ParseException, so the catch logs it and no notification is posted.
			if (intent.getExtras().getString("end") != null) {
				end = EpgDatabase.dbDateTime().parse(
						intent.getExtras().getString("end"));
			}

			// The notification is posted on channel "default"; on Android 8 and later a channel
			// with that ID must exist.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
					.setSmallIcon(R.drawable.ic_adjust_white_18dp)
					.setContentTitle(context.getString(R.string.timer_recording_progress))
					.setContentText(intent.getExtras().getString("title"));
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		    inboxStyle.setBigContentTitle(context.getString(R.string.timer_recording_progress));
		    inboxStyle.addLine(intent.getExtras().getString("title"));
		    inboxStyle.addLine(intent.getExtras().getString("desc"));
			if (end != null) {
				inboxStyle.setSummaryText(context.getString(R.string.timer_until) + " " + EpgDatabase.weekdayDateTimeFormat().format(end));
			}
			builder.setStyle(inboxStyle);

			Intent resultIntent = new Intent(context, MainActivity.class);
			// The action differs from the Hide intent's action, so the two PendingIntents that
			// share the request code stay separate. INTENTID stamps the current time.
			resultIntent.setAction("INTENT_TIMER");
			resultIntent.putExtra("INTENT_TIMER", true);
			resultIntent.putExtra("INTENTID", EpgDatabase.dbDateTime()
						.format(new Date()));
			resultIntent.putExtra("timerid", intent.getExtras()
					.getInt("timerid"));
			resultIntent.putExtra("title", intent.getExtras()
					.getString("title"));
			resultIntent.putExtra("start", intent.getExtras().getString("start"));

			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, timerId, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.addAction(R.drawable.ic_view_list_white_18dp,
					context.getString(R.string.sr_show), resultPendingIntent);
			builder.setContentIntent(resultPendingIntent);
			// With auto-cancel off, tapping leaves the notification in place until the CANCEL
			// alarm or another cancel call removes it.
			builder.setAutoCancel(false);

			Intent hideIntent = new Intent(context, MainActivity.class);
			hideIntent.setAction("INTENT_TIMER_HIDE");
			hideIntent.putExtra("INTENT_TIMER_HIDE", true);
			hideIntent.putExtra("INTENTID",
					EpgDatabase.dbDateTime()
							.format(new Date()) + "_HIDE");
			hideIntent.putExtra("timerid", intent.getExtras()
					.getInt("timerid"));
			hideIntent.putExtra("title", intent.getExtras()
					.getString("title"));
			hideIntent.putExtra("start", intent.getExtras().getString("start"));

			// Using timerId as the request code keeps each timer's hide PendingIntent distinct.
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same ID.
			PendingIntent hidePendingIntent = PendingIntent.getActivity(
					context, timerId, hideIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.addAction(R.drawable.ic_delete_white_18dp,
					context.getString(R.string.timer_hide), hidePendingIntent);
			EpgManager.log("Building notification with ID " + timerIds, false,
					false, false);

			// Posting under timerId means a later alarm for the same timer replaces this
			// notification instead of adding a second one.
			notificationManager.notify(timerId, builder.build());

			// A cancel alarm is scheduled only when an end time was given.
			if (end != null)
				EpgManager.getInstance(context).scheduleCancelAlarm(timerId,
						end);

			EpgManager.getInstance(context).updateTimerAlarms(
					Integer.valueOf(timerIds));

		} catch (Exception e) {
			EpgManager.log("Exception in NotificationAlarmReceiver: " + e.getMessage(),
					false, false, false);
		}

	}

}
