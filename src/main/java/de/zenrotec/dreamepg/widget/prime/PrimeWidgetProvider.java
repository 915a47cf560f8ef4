/*
 * Drives a collection widget whose stack view is filled by PrimeWidgetService and whose item
 * clicks come back here as broadcasts. onUpdate wires each widget id to the service, an empty view
 * and a click template. onReceive turns a click into an activity launch that carries the event's
 * service reference and start. Two refresh actions redraw every instance of this provider, and one
 * of them first tells each stack view that its data changed.
 */
package de.zenrotec.dreamepg.widget.prime;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import app.database.EpgDatabase;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.FastDateFormat;

import java.util.Date;

public class PrimeWidgetProvider extends AppWidgetProvider {
	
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
			// Any exception in this block, including one from super.onReceive, is caught and
			// ignored.
			if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION")) {

				String sref = intent.getStringExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF");
				String start = intent.getStringExtra("de.zenrotec.dreamepg.widget.EVENT_START");

				Intent newintent = new Intent(context, MainActivity.class);
				newintent.putExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF", sref);
				newintent.putExtra("de.zenrotec.dreamepg.widget.EVENT_START", start);

				newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FastDateFormat dbDateTime = EpgDatabase.dbDateTime();
				// Stamps the launch with the current time in the database date-time format.
				newintent.putExtra("INTENTID", dbDateTime.format(new Date()));

				newintent.setAction("de.zenrotec.dreamepg.widget.EVENT_ID");
				context.startActivity(newintent);
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.widget.prime.CONFIGURATION_CHANGED")) {
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				ComponentName cn = new ComponentName(context, PrimeWidgetProvider.class);
				int[] appWidgetIds = mgr.getAppWidgetIds(cn);
				onUpdate(context, mgr, appWidgetIds);
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS")) {
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				ComponentName cn = new ComponentName(context, PrimeWidgetProvider.class);
				int[] appWidgetIds = mgr.getAppWidgetIds(cn);
				for (int i = 0; i < appWidgetIds.length; i++) {
					// Makes each instance's collection reload its items before onUpdate rebuilds
					// the views.
					mgr.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.stack_view);
				}
				onUpdate(context, mgr, appWidgetIds);
			}
			super.onReceive(context, intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			Intent intent = new Intent(context, PrimeWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Encoding the intent into its own data URI makes the service intents for different
			// widget ids compare unequal, so the system binds a separate factory for each widget
			// instead of sharing one.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_prime_layout);

			rv.setRemoteAdapter(appWidgetIds[i], R.id.stack_view, intent);

			rv.setEmptyView(R.id.stack_view, R.id.empty_view);

			Intent toastIntent = new Intent(context, PrimeWidgetProvider.class);
			toastIntent.setAction("de.zenrotec.dreamepg.TOAST_ACTION");
			toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			// Request code 0 for every widget gives one shared PendingIntent, and
			// FLAG_UPDATE_CURRENT overwrites its extras, so its widget id extra is that of the
			// last instance updated. onReceive expects the items' fill-in intents to supply the
			// EVENT_SERVICEREF and EVENT_START extras.
			PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.stack_view, toastPendingIntent);

			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
