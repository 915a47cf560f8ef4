/*
 * Drives a single-button remote widget whose key comes from the settings saved by
 * RemoteWidgetConfigure. onUpdate loads each instance's key and looks it up in a lazily created
 * shared BouquetSpinnerAdapter2 to choose between an icon and a text label. It then binds a click
 * PendingIntent that carries the key. onReceive resolves that key through EpgManager's spinner
 * adapter and queues a RemoteButtonTask, and a CONFIGURATION_CHANGED broadcast redraws every
 * instance.
 */
package de.zenrotec.dreamepg.widget.remote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import app.listeners.Preferences;
import app.adapter.BouquetSpinnerAdapter2;
import app.enigma.web.EpgManager;
import app.model2.SearchHit;
import app.tasks.TaskManager;
import app.tasks.RemoteButtonTask;
import app.tasks.BaseTask;

import de.zenrotec.dreamepg.free.R;

public class RemoteWidgetProvider extends AppWidgetProvider {

	/**
	 * Static, so the adapter is built on first use and reused across broadcasts for the life of
	 * the process. It is only used for drawing; the click lookup in onReceive goes through
	 * EpgManager.
	 */
	public static BouquetSpinnerAdapter2 sharedAdapter;

	public final BouquetSpinnerAdapter2 getSharedAdapter(Context context) {
		if (sharedAdapter == null) {
			sharedAdapter = new BouquetSpinnerAdapter2(context, android.R.layout.simple_spinner_item);
		}
		return sharedAdapter;
	}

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
			if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION")) {

				String key = intent.getStringExtra("de.zenrotec.dreamepg.widget.remote.ITEM_KEY");
				// An unknown key leaves service null, so reading its title throws, and the catch
				// below ends handling without queuing a task.
				SearchHit service = EpgManager.getInstance(context).getSpinnerAdapter(context).findService(key);
				Preferences.getInstance(context);
				RemoteButtonTask remoteTask = new RemoteButtonTask("RC widget command " + service.title, BaseTask.TaskPriority.HIGH, service, null);
				TaskManager.getInstance(context).addTask(remoteTask);
			} else if (intent.getAction().equals("de.zenrotec.dreamepg.widget.remote.CONFIGURATION_CHANGED")) {
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				ComponentName cn = new ComponentName(context, RemoteWidgetProvider.class);
				int[] appWidgetIds = mgr.getAppWidgetIds(cn);
				onUpdate(context, mgr, appWidgetIds);
			}
			super.onReceive(context, intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			String key = RemoteWidgetConfigure.loadRemoteKey(context, appWidgetIds[i]);
			// Widgets with no saved key are skipped, so no views are sent to the host for them.
			if (key != null) {
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_remote_layout);

				SearchHit service = getSharedAdapter(context).findService(key);

				// When a key is missing from the adapter, its paired alternate is tried: 164 with
				// 207 and 174 with 102, in both directions. For example, if 164 is absent but 207
				// is present, the 207 entry is drawn while the click still sends 164.
				if (service == null && "164".equals(key)) {
					service = getSharedAdapter(context).findService("207");
				}

				if (service == null && "174".equals(key)) {
					service = getSharedAdapter(context).findService("102");
				}

				if (service == null && "207".equals(key)) {
					service = getSharedAdapter(context).findService("164");
				}

				if (service == null && "102".equals(key)) {
					service = getSharedAdapter(context).findService("174");
				}

				// If no entry is found even after the fallbacks, the layout's own appearance is
				// kept, but the click is still bound.
				if (service != null) {
					Bitmap bitmap = null;
					// A non-zero score is used as a drawable resource id, decoded into the icon,
					// and the label is hidden; a score of zero shows the title text instead.
					if (service.score != 0) {
						if (service.score != 0)
							bitmap = BitmapFactory.decodeResource(context.getResources(), service.score);
						rv.setBitmap(R.id.imageButtonRemoteIcon, "setImageBitmap", bitmap);
						rv.setViewVisibility(R.id.imageButtonRemoteIcon, android.view.View.VISIBLE);
						rv.setViewVisibility(R.id.remoteLabel, android.view.View.GONE);
					} else {
						rv.setTextViewText(R.id.remoteLabel, service.title);
						rv.setViewVisibility(R.id.imageButtonRemoteIcon, android.view.View.GONE);
						rv.setViewVisibility(R.id.remoteLabel, android.view.View.VISIBLE);
					}
				}

				final Intent toastIntent = new Intent(context, RemoteWidgetProvider.class);
				toastIntent.setAction("de.zenrotec.dreamepg.TOAST_ACTION");
				toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
				toastIntent.putExtra("de.zenrotec.dreamepg.widget.remote.ITEM_KEY", key);
				// The request code is the widget id, so each instance keeps its own PendingIntent
				// carrying its ITEM_KEY. FLAG_UPDATE_CURRENT puts the current key into an already
				// existing matching PendingIntent.
				PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.remoteWidget, toastPendingIntent);
				// The same PendingIntent goes on the root and on both children, so a tap works
				// whichever of the icon or the label is visible.
				rv.setOnClickPendingIntent(R.id.imageButtonRemoteIcon, toastPendingIntent);
				rv.setOnClickPendingIntent(R.id.remoteLabel, toastPendingIntent);

				appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
			}
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
