/*
 * Draws a single-stream widget for the service chosen in StreamWidgetConfigure and starts
 * MainActivity on that service when the widget is tapped. onUpdate reads each widget's saved
 * service reference and skips widgets that have none. For a specific service it shows the picon,
 * or else the name as text, and in either case it attaches a broadcast that carries the reference.
 * onReceive forwards the reference from such a tap to MainActivity with the STREAM_SERVICE action.
 * A configuration-changed broadcast redraws every instance.
 */
package de.zenrotec.dreamepg.widget.stream;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.model2.Service2;
import app.database.EpgDatabase;

import org.apache.commons.lang3.time.FastDateFormat;

import java.util.Date;

public class StreamWidgetProvider extends AppWidgetProvider {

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
    public void onReceive(final Context context, Intent intent) {
	try {
	    // A broadcast without an action throws NullPointerException here, and the empty catch
	    // below ends the call quietly.
	    if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ACTION")) {
		// The reference comes from the PendingIntent built in onUpdate and may be "CURRENT", which
		// is forwarded unchanged.
		String streamSvc = intent.getStringExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF");

		Intent intentI = new Intent(context,
			de.zenrotec.dreamepg.MainActivity.class);
		intentI.putExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF", streamSvc);

		// Required because the activity is started from a receiver context and not from an
		// activity.
		intentI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FastDateFormat formatter = EpgDatabase.dbDateTime();
		Date d = new Date();
		intentI.putExtra("INTENTID", formatter.format(d));
		intentI.setAction("de.zenrotec.dreamepg.widget.STREAM_SERVICE");
		context.startActivity(intentI);
	    } else if (intent
		    .getAction()
		    .equals("de.zenrotec.dreamepg.widget.stream.CONFIGURATION_CHANGED")) {
		AppWidgetManager appWidgetManager = AppWidgetManager
			.getInstance(context);
		// Naming this provider class returns the ids of all its instances, so every one is
		// redrawn.
		ComponentName tr1Widget = new ComponentName(
			context.getPackageName(),
			StreamWidgetProvider.class.getName());
		int[] appWidgetIds = appWidgetManager
			.getAppWidgetIds(tr1Widget);

		this.onUpdate(context, appWidgetManager, appWidgetIds);

	    }
	    // Runs after the custom handling, so standard widget broadcasts still reach onUpdate and
	    // the other callbacks.
	    super.onReceive(context, intent);
	} catch (Exception e) {
	}
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	    int[] appWidgetIds) {

	for (int i = 0; i < appWidgetIds.length; i++) {

	    String streamSvc = StreamWidgetConfigure.getStreamService(context,
		    appWidgetIds[i]);

	    // A widget that was never configured gets neither views nor a click intent during this
	    // pass.
	    if (streamSvc == null)
		continue;

	    // Get the layout for the App Widget and attach a click listener to
	    // the button
	    RemoteViews views = new RemoteViews(context.getPackageName(),
		    de.zenrotec.dreamepg.free.R.layout.widget_stream_layout);

	    // Get title
	    if (!streamSvc.equals("CURRENT")) {
		// Reached only for a specific service. For "CURRENT" the layout's default labels and
		// visibility stay as they are.
		Service2 svc = EpgManager.getInstance(context)
			.findServiceInBouquet(null, streamSvc);

		Bitmap picon = EpgManager.getInstance(context).getPicon(streamSvc,
			true);
		Preferences prefs = Preferences.getInstance(context);
		String key = prefs
			.toProfileKey("check_usepicons");
		boolean usePicons = prefs.getPrefs()
			.getBoolean(key, true);

		// Text mode: if the service is known, its name is shown and both images are hidden. If it
		// is not known, buttonLogo is shown instead.
		if (!usePicons || picon == null) {
		    views.setTextViewText(
			    de.zenrotec.dreamepg.free.R.id.streamLabel,
			    context.getString(de.zenrotec.dreamepg.free.R.string.widget_stream_stream));
		    if (svc != null) {
			views.setTextViewText(
				de.zenrotec.dreamepg.free.R.id.streamLabel2,
				svc.serviceName);
			views.setViewVisibility(
				de.zenrotec.dreamepg.free.R.id.buttonLogo,
				View.GONE);
			views.setViewVisibility(
				de.zenrotec.dreamepg.free.R.id.imageButtonStreamIcon,
				View.GONE);
		    } else {
			views.setViewVisibility(
				de.zenrotec.dreamepg.free.R.id.buttonLogo,
				View.VISIBLE);
			views.setViewVisibility(
				de.zenrotec.dreamepg.free.R.id.imageButtonStreamIcon,
				View.GONE);
		    }

		} else {
		    // Picon mode: the label is set, the name is set if the service is known, the picon is
		    // shown and the logo is hidden.
		    views.setTextViewText(
			    de.zenrotec.dreamepg.free.R.id.streamLabel,
			    context.getString(de.zenrotec.dreamepg.free.R.string.widget_stream_stream));
		    if (svc != null)
			views.setTextViewText(
				de.zenrotec.dreamepg.free.R.id.streamLabel2,
				svc.serviceName);

		    views.setBitmap(
			    de.zenrotec.dreamepg.free.R.id.imageButtonStreamIcon,
			    "setImageBitmap", picon);

		    views.setViewVisibility(
			    de.zenrotec.dreamepg.free.R.id.imageButtonStreamIcon,
			    View.VISIBLE);
		    views.setViewVisibility(
			    de.zenrotec.dreamepg.free.R.id.buttonLogo,
			    View.GONE);
		}

	    }

	    // Broadcast back to this provider when the widget is clicked
	    Intent intent = new Intent(context, StreamWidgetProvider.class);
	    // onReceive matches this action and forwards the service extra added below.
	    intent.setAction("de.zenrotec.dreamepg.TOAST_ACTION");
	    // Add the app widget ID to the intent extras.
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
		    appWidgetIds[i]);
	    // Carries the saved reference, including "CURRENT", so the tap does not need to read the
	    // preferences again.
	    intent.putExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF", streamSvc);

	    // The request code is the widget id. Every instance uses the same action, so this code is
	    // what keeps their PendingIntents and service extras apart. FLAG_UPDATE_CURRENT puts the
	    // current service into an already existing one.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
		    appWidgetIds[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    // All three views share one PendingIntent, so a tap on the widget, the picon or the logo
	    // starts the same stream.
	    views.setOnClickPendingIntent(
		    de.zenrotec.dreamepg.free.R.id.streamWidget, pendingIntent);
	    views.setOnClickPendingIntent(
		    de.zenrotec.dreamepg.free.R.id.imageButtonStreamIcon,
		    pendingIntent);
	    views.setOnClickPendingIntent(
		    de.zenrotec.dreamepg.free.R.id.buttonLogo, pendingIntent);
	    // Tell the AppWidgetManager to perform an update on the current app
	    // widget
	    appWidgetManager.updateAppWidget(appWidgetIds[i], views);
	}

	super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
