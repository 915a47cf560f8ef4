/*
 * Draws up to fifteen channel buttons for a bouquet chosen per widget and opens the main activity
 * on a channel when a button is tapped. onUpdate reads the bouquet and count saved by
 * StreamButtonsWidgetConfigure and fetches the bouquet's channels. It picks a layout from the
 * count and gives each button either a picon or a text image. Each button gets a broadcast whose
 * action ends in its index, and the unused buttons are hidden. onReceive turns that index back
 * into a position, fetches the bouquet channels again and starts MainActivity with that channel's
 * service reference. A configuration-changed broadcast redraws every instance.
 */
package de.zenrotec.dreamepg.widget.stream;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RemoteViews;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.model2.Service2;
import app.adapter.PiconAdapter;
import app.database.EpgDatabase;

import org.apache.commons.lang3.time.FastDateFormat;

import java.util.Date;
import java.util.List;

public class StreamButtonsWidgetFullProvider extends AppWidgetProvider {

    /**
     * The action ends in the button index, for example "...TOAST_STREAM_FULL4" for the fifth
     * button. Buttons of one widget share the request code and differ only in this action, and
     * extras are ignored when matching PendingIntents, so FLAG_UPDATE_CURRENT puts the current
     * bouquet into an existing one.
     */
    public PendingIntent createToastIntent(Context context, int i,
	    int id, String bqName) {

	// The intent names this provider explicitly, so the tap comes back to onReceive below.
	Intent intent = new Intent(context,
		StreamButtonsWidgetFullProvider.class);
	intent.setAction("de.zenrotec.dreamepg.TOAST_STREAM_FULL" + i);
	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	intent.putExtra(
		"de.zenrotec.dreamepg.streambuttons.BQ",
		bqName);

	PendingIntent reti = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	return reti;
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
    public void onReceive(final Context context, Intent intent) {
	try {
	    // A broadcast without an action throws NullPointerException here, and the empty catch at
	    // the end ends the call quietly.
	    if (intent
		    .getAction()
		    .equals("de.zenrotec.dreamepg.widget.streambuttons.CONFIGURATION_CHANGED")) {
		AppWidgetManager appWidgetManager = AppWidgetManager
			.getInstance(context);
		// Naming this provider class returns the ids of all its instances, so every one is redrawn
		// and not only the widget that was changed.
		ComponentName tr1Widget = new ComponentName(
			context.getPackageName(),
			StreamButtonsWidgetFullProvider.class.getName());
		int[] appWidgetIds = appWidgetManager
			.getAppWidgetIds(tr1Widget);

		// No return follows, so control continues below. For this action i stays -1 and no
		// activity is started.
		this.onUpdate(context, appWidgetManager, appWidgetIds);

	    }

	    // -1 means the broadcast is not a button tap. The matches are exact, so "...FULL12" gives
	    // 12 and cannot be confused with "...FULL1".
	    int i = -1;
	    if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL0"))
		i = 0;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL1"))
		i = 1;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL2"))
		i = 2;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL3"))
		i = 3;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL4"))
		i = 4;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL5"))
		i = 5;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL6"))
		i = 6;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL7"))
		i = 7;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL8"))
		i = 8;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL9"))
		i = 9;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL10"))
		i = 10;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL11"))
		i = 11;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL12"))
		i = 12;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL13"))
		i = 13;
	    else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_STREAM_FULL14"))
		i = 14;

	    // Stays null for anything that is not a button tap, and the lookup below then receives
	    // null.
	    String bqName = null;
	    if (i >= 0) {
		bqName = intent
			.getStringExtra("de.zenrotec.dreamepg.streambuttons.BQ");
		EpgManager.log("Stream bq: " + bqName, false, false, false);
	    } else
		EpgManager.log("Stream unknown", false, false, false);

	    // The lookup runs for every broadcast, but its result is used only when a button index was
	    // found.
	    List<Service2> bqSvcs = EpgManager.getInstance(context)
		    .findBouquetChannels(bqName);

	    if (i >= 0) {
		// The index refers to the list as it is now, which may differ from the list at draw time.
		// For example, a tap on index 5 when the bouquet now holds 4 channels does nothing.
		if (bqSvcs != null && bqSvcs.size() > i) {
		    Service2 svc = bqSvcs.get(i);

		    EpgManager.log("SVC: " + svc.serviceName, false, false, false);
		    Preferences.getInstance(context);
		    Intent intentI = new Intent(context,
			    de.zenrotec.dreamepg.MainActivity.class);
		    intentI.putExtra(
			    "de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF",
			    svc.getServiceRef());
		    // Required because the activity is started from a receiver context and not from an
		    // activity.
		    intentI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    FastDateFormat formatter = EpgDatabase.dbDateTime();
		    Date d = new Date();
		    intentI.putExtra("INTENTID", formatter.format(d));
		    intentI.setAction("de.zenrotec.dreamepg.widget.STREAM_SERVICE");

		    context.startActivity(intentI);
		}
	    }

	    // Runs after the custom handling, so standard widget broadcasts still reach onUpdate,
	    // onDeleted and the other callbacks.
	    super.onReceive(context, intent);
	} catch (Exception e) {
	}
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	    int[] appWidgetIds) {

	// Each widget uses its own saved bouquet and count. The count is 3 when none was saved.
	for (int i = 0; i < appWidgetIds.length; i++) {
	    String bqName = StreamButtonsWidgetConfigure.getBouquet(context,
		    appWidgetIds[i]);
	    int piconCount = StreamButtonsWidgetConfigure.getPiconCount(context,
		    appWidgetIds[i]);

	    List<Service2> bqSvcs = EpgManager.getInstance(context)
		    .findBouquetChannels(bqName);

	    // Layout 5 is used for any count other than 3, 6, 9 or 12, for example 15 or 5.
	    int l = de.zenrotec.dreamepg.free.R.layout.widget_zap_layout_5;
	    if (piconCount == 3)
		l = de.zenrotec.dreamepg.free.R.layout.widget_zap_layout_1;
	    else if (piconCount == 6)
		l = de.zenrotec.dreamepg.free.R.layout.widget_zap_layout_2;
	    else if (piconCount == 9)
		l = de.zenrotec.dreamepg.free.R.layout.widget_zap_layout_3;
	    else if (piconCount == 12)
		l = de.zenrotec.dreamepg.free.R.layout.widget_zap_layout_4;

	    // Get the layout for the App Widget and attach a click listener to
	    // the button
	    RemoteViews views = new RemoteViews(context.getPackageName(), l);

	    // j counts the buttons filled so far and is also the index placed in each button's action.
	    int j = 0;
	    // When the channel list is null, this widget gets no update at all during this pass.
	    if (bqSvcs != null) {
		for (Service2 svc : bqSvcs) {

		    // Once j reaches the count, the remaining channels are iterated but change nothing.
		    if (j < piconCount) {

			int viewId = getPiconViewId(j);

			views.setOnClickPendingIntent(viewId,
				createToastIntent(context, j, appWidgetIds[i],
					bqName));

			// Tell the AppWidgetManager to perform an update on the
			// current app widget
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);

			// The picon is fetched even when picons are turned off in the settings.
			Bitmap picon = EpgManager.getInstance(context).getPicon(
				svc.getServiceRef(), true);
			Preferences prefs = Preferences.getInstance(context);
			String key = prefs
				.toProfileKey("check_usepicons");
			// Picons are treated as enabled when the profile has no value for this key.
			boolean usePicons = prefs.getPrefs()
				.getBoolean(key, true);
		
			if (!usePicons || picon == null){
			    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
			    // Draws the service name in white, in the bundled font, as a replacement image
			    // when no picon is used.
			    picon = PiconAdapter.drawTextBitmap(null, svc.serviceName, context.getResources().getColor(android.R.color.white), tf, 220, 138, 30, 0.8f, 1.0f, false);
			}
			
			// Calls setImageBitmap on the button view by method name.
			views.setBitmap(viewId, "setImageBitmap", picon);

			j++;
		    }
		}

		// Hides the slots from j up to index 14. For example, count 6 with 10 channels hides
		// indexes 6 to 14, and count 6 with 2 channels hides indexes 2 to 14.
		while (j < 15) {
		    views.setViewVisibility(getPiconViewId(j), View.GONE);
		    j++;
		}

		// Pushes the finished views, including the hidden slots, for this widget.
		AppWidgetManager.getInstance(context).updateAppWidget(
			appWidgetIds[i], views);
	    }
	}

	super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Maps index 0 to 14 onto the button ids Picon1 to Picon15 and returns 0 for any other index.
     */
    public final int getPiconViewId(int j) {
	if (j == 0)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon1;
	else if (j == 1)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon2;
	else if (j == 2)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon3;
	else if (j == 3)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon4;
	else if (j == 4)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon5;
	else if (j == 5)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon6;
	else if (j == 6)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon7;
	else if (j == 7)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon8;
	else if (j == 8)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon9;
	else if (j == 9)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon10;
	else if (j == 10)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon11;
	else if (j == 11)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon12;
	else if (j == 12)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon13;
	else if (j == 13)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon14;
	else if (j == 14)
	    return de.zenrotec.dreamepg.free.R.id.imageButtonPicon15;
	return 0;

    }

}
