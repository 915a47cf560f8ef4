/*
 * Drives a full remote-control widget in which each button sends a key through a broadcast of its
 * own. onUpdate binds every button of every instance to a PendingIntent from buildToastIntent,
 * whose action ends with the key string. onReceive maps that action suffix back to the key and
 * looks up the matching entry in EpgManager's spinner adapter. If an entry exists, it queues a
 * HIGH priority RemoteButtonTask on the TaskManager. Nothing is stored per widget, so all
 * instances show the same layout and send the same keys.
 */
package de.zenrotec.dreamepg.widget.remote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.model2.SearchHit;
import app.tasks.TaskManager;
import app.tasks.RemoteButtonTask;
import app.tasks.BaseTask;

import de.zenrotec.dreamepg.free.R;

public class RemoteWidgetFullProvider extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String key = null;

			// Each action carries its key as a fixed suffix; for example, an action ending in
			// FULL165 yields key 165. An action outside this chain leaves key null, so only the
			// base class handles the broadcast.
			if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL398"))
				key = "398";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL399"))
				key = "399";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL400"))
				key = "400";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL401"))
				key = "401";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL165"))
				key = "165";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL128"))
				key = "128";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL163"))
				key = "163";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL164"))
				key = "164";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL207"))
				key = "207";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL139"))
				key = "139";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL103"))
				key = "103";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL358"))
				key = "358";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL105"))
				key = "105";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL106"))
				key = "106";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL352"))
				key = "352";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL393"))
				key = "393";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL108"))
				key = "108";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL174"))
				key = "174";
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION_FULL102"))
				key = "102";

			if (key != null) {
				EpgManager.log("Key: " + key, false, false, false);
				// The key is matched against the service list of EpgManager's spinner adapter; an
				// unknown key yields null and no task is queued.
				SearchHit service = EpgManager.getInstance(context).getSpinnerAdapter(context).findService(key);
				Preferences.getInstance(context);
				if (service != null) {
					RemoteButtonTask remoteTask = new RemoteButtonTask("RC widget command " + service.title, BaseTask.TaskPriority.HIGH, service, null);
					TaskManager.getInstance(context).addTask(remoteTask);
				}

			}

			// Any exception in the lookup or the queueing, including one from super.onReceive, is
			// caught and ignored, so a failed press has no visible effect.
			super.onReceive(context, intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {

			// Every instance gets the same layout; only the request code inside each PendingIntent
			// differs by widget id.
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_remote_full_layout);

			// The key string passed here must match a branch in onReceive, or the press is
			// ignored. For example, the green button uses 399, which comes back as the action
			// suffix FULL399.
			PendingIntent pendingIntentGreen = buildToastIntent(context, "399", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCGreen, pendingIntentGreen);

			PendingIntent pendingIntentRed = buildToastIntent(context, "398", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCRed, pendingIntentRed);

			PendingIntent pendingIntentYellow = buildToastIntent(context, "400", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCYellow, pendingIntentYellow);

			PendingIntent pendingIntentBlue = buildToastIntent(context, "401", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCBlue, pendingIntentBlue);

			PendingIntent pendingIntentRewind = buildToastIntent(context, "165", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCRewind, pendingIntentRewind);

			PendingIntent pendingIntentPlay = buildToastIntent(context, "164", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCPlay, pendingIntentPlay);

			PendingIntent pendingIntentStop = buildToastIntent(context, "128", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCStop, pendingIntentStop);

			PendingIntent pendingIntentForw = buildToastIntent(context, "163", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCForw, pendingIntentForw);

			PendingIntent pendingIntentMenu = buildToastIntent(context, "139", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCMenu, pendingIntentMenu);

			PendingIntent pendingIntentTv = buildToastIntent(context, "103", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCTop, pendingIntentTv);

			PendingIntent pendingIntentInfo = buildToastIntent(context, "358", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCInfo, pendingIntentInfo);

			PendingIntent pendingIntentLeft = buildToastIntent(context, "105", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCLeft, pendingIntentLeft);

			PendingIntent pendingIntentOK = buildToastIntent(context, "352", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCOK, pendingIntentOK);

			PendingIntent pendingIntentRight = buildToastIntent(context, "106", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCRight, pendingIntentRight);

			PendingIntent pendingIntentVideo = buildToastIntent(context, "393", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCVideo, pendingIntentVideo);

			PendingIntent pendingIntentDown = buildToastIntent(context, "108", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCDown, pendingIntentDown);

			PendingIntent pendingIntentExit = buildToastIntent(context, "174", appWidgetIds[i]);
			rv.setOnClickPendingIntent(R.id.imageButtonRCExit, pendingIntentExit);

			// updateAppWidget replaces the instance's previous RemoteViews in full, so every
			// button is bound again on each update.
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * The request code is the widget id and the action differs per key, so each button of each
	 * widget gets its own PendingIntent. For example, key "399" on widget 5 gives action
	 * "de.zenrotec.dreamepg.TOAST_ACTION_FULL399" with request code 5.
	 */
	public PendingIntent buildToastIntent(Context context, String action, int widgetId) {
		final Intent toastIntent = new Intent(context, RemoteWidgetFullProvider.class);
		toastIntent.setAction("de.zenrotec.dreamepg.TOAST_ACTION_FULL" + action);
		toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Flags 0 reuse an existing PendingIntent with the same action and request code unchanged.
		// Its only extra, the widget id, equals the request code, so the reused intent carries the
		// same values.
		return PendingIntent.getBroadcast(context, widgetId, toastIntent, 0);
	}
}
