/*
 * Draws a home-screen widget holding up to 15 channel picons from a chosen bouquet, each one
 * tappable to zap the receiver to that channel. onUpdate reads each instance's settings from
 * ZapWidgetConfigure, picks a layout from the picon count, fills each slot with a picon or a text
 * bitmap, and attaches a broadcast whose action ends in the slot index. onReceive turns that
 * action back into an index, fetches the bouquet's channel list again and queues a ZapAction for
 * the channel at that position. A configuration-changed broadcast redraws every instance of this
 * provider.
 */
package de.zenrotec.dreamepg.widget.zap;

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
import app.adapter.PiconAdapter;
import app.enigma.web.EpgManager;
import app.model2.Service2;
import app.tasks.BaseTask.TaskPriority;
import app.tasks.TaskManager;
import app.tasks.ZapAction;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class ZapWidgetFullProvider extends AppWidgetProvider {
	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(final Context context) {
		super.onDisabled(context);
 
	}


	@Override
	public void onEnabled(final Context context) {
		super.onEnabled(context);
	}


	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Any exception, including a NullPointerException for an intent without an action, is
		// swallowed here, and super.onReceive is then skipped for that broadcast.
		try
		{
			// -1 marks a broadcast that is not a slot click.
			int svc = -1;

			// Redraws all instances by fetching every widget id for this provider class and
			// calling onUpdate; this action matches no slot action, so svc stays -1.
			if (intent.getAction().equals("de.zenrotec.dreamepg.widget.zap.CONFIGURATION_CHANGED"))
			{
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				ComponentName me = new ComponentName(context.getPackageName(), ZapWidgetFullProvider.class.getName());
				int[] appWidgetIds = manager.getAppWidgetIds(me);
				onUpdate(context, manager, appWidgetIds);
			} // if

			// The action suffix is the slot index set by createZapPendingIntent, so
			// "TOAST_ZAP_FULL7" gives svc 7; only 0 to 14 are recognised, one per picon view.
			if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL0"))
				svc = 0;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL1"))
				svc = 1;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL2"))
				svc = 2;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL3"))
				svc = 3;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL4"))
				svc = 4;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL5"))
				svc = 5;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL6"))
				svc = 6;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL7"))
				svc = 7;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL8"))
				svc = 8;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL9"))
				svc = 9;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL10"))
				svc = 10;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL11"))
				svc = 11;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL12"))
				svc = 12;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL13"))
				svc = 13;
			else if (intent.getAction().equals("de.zenrotec.dreamepg.TOAST_ZAP_FULL14"))
				svc = 14;

			// The bouquet extra is read only for slot clicks; otherwise bq stays null and is still
			// passed to findBouquetChannels below.
			String bq = null;
			if (svc >= 0)
			{
				bq = intent.getStringExtra("de.zenrotec.dreamepg.zap.BQ");
				EpgManager.log("Zap bq: "+bq, false, false, false);   
			} // if
			else
				EpgManager.log("Zap unknown", false, false, false);   


			List<Service2> serviceList = EpgManager.getInstance(context).findBouquetChannels(bq);

			// The index is applied to the channel list as it is at click time; if the bouquet now
			// has 5 channels and svc is 7, no zap is queued.
			if ((svc >= 0) && (serviceList != null) && (serviceList.size() > svc))
			{
				Service2 s = serviceList.get(svc);


				EpgManager.log("SVC: " + s.serviceName, false, false, false);  
				Preferences.getInstance(context);
				// The zap is handed to TaskManager as a HIGH priority task rather than run inside
				// the receiver.
				TaskManager.getInstance(context).addTask(new ZapAction("Zap widget command " + s.serviceName, TaskPriority.HIGH, s));
			}
 
			// AppWidgetProvider.onReceive dispatches the standard widget broadcasts, such as
			// update, to onUpdate and the other callbacks.
			super.onReceive(context, intent);
		}
		catch (Exception e)
		{
		}

	} // onRecieve


	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

		// Each widget id is drawn independently with its own saved bouquet and picon count.
		for (int i = 0; i < appWidgetIds.length; i++)
		{
			String bq = ZapWidgetConfigure.loadBouquet(context, appWidgetIds[i]);
			int piconCount = ZapWidgetConfigure.loadPiconCount(context, appWidgetIds[i]);
			List<Service2> serviceList = EpgManager.getInstance(context).findBouquetChannels(bq);
  			  
			// Counts 3, 6, 9 and 12 select layouts 1 to 4; any other count falls through to layout
			// 5, so the default count of 3 gives layout 1.
			int layout_id = R.layout.widget_zap_layout_5 ;
 			
  			if (piconCount == 12)  
  				layout_id = R.layout.widget_zap_layout_4;
 
  			if (piconCount == 9)  
  				layout_id = R.layout.widget_zap_layout_3;
  			
  			if (piconCount == 6)  
  				layout_id = R.layout.widget_zap_layout_2;
  			
  			if (piconCount == 3)  
  				layout_id = R.layout.widget_zap_layout_1;

			RemoteViews updateViews = new RemoteViews(context.getPackageName(), layout_id);
			
			// With no channel list the views for this widget are never pushed in the final update.
			if (serviceList != null)
			{
				int currentIndex = 0;
  				
				for (Service2 s: serviceList )
				{
				   	// Channels past piconCount are still iterated but skipped, so currentIndex
				   	// stops at the smaller of piconCount and the list size.
				   	if (currentIndex < piconCount)
				   	{
						int viewID = getPiconViewId(currentIndex);
						// Each slot gets its own PendingIntent whose action carries the slot
						// index, and the request code is the widget id, so slots and widgets do
						// not overwrite each other.
						updateViews.setOnClickPendingIntent(viewID,createZapPendingIntent(context, currentIndex , appWidgetIds[i], bq));
					  	appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);

						Bitmap bitmap = EpgManager.getInstance(context).getPicon(s.getServiceRef(), true);
						Preferences p = Preferences.getInstance(context);
						String profileKey = p.toProfileKey("check_usepicons");
						// The picon switch is read from a profile-specific key and defaults to on.
						boolean showPicons = p.getPrefs().getBoolean(profileKey, true);

						// Draws the channel's serviceName as text when picons are turned off for the
						// profile (the default is on) or no picon is found.
						if (!showPicons || bitmap == null) {

							Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");

							bitmap = PiconAdapter.drawTextBitmap(
									null,
									s.serviceName, context.getResources().getColor(android.R.color.white),
									tf, 220, 138, 30, 0.8f,  1.0f  , false);
 							
						}
						// RemoteViews calls setImageBitmap on the slot's view when the views are
						// applied.
						updateViews.setBitmap(viewID, "setImageBitmap",	bitmap);
						currentIndex++;
				   	} // if
				}
			
				// Hides every slot from the number filled up to 15, so 4 channels shown with
				// piconCount 6 leaves slots 4 to 14 gone.
				for (int j = currentIndex; j < 15; j++)
				    updateViews.setViewVisibility(getPiconViewId(j), View.GONE);
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				manager.updateAppWidget(appWidgetIds[i], updateViews);
			} // if
  		}
 
		// Runs after every widget has been pushed.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
 
	/**
	 * Maps a zero-based slot index to the view ids imageButtonPicon1 to imageButtonPicon15; any
	 * other index returns 0.
	 */
	public final int getPiconViewId(int idx)
	{
 	
			if (idx == 0)
				return R.id.imageButtonPicon1;
			else if (idx == 1)
				return R.id.imageButtonPicon2;
			else if (idx == 2)
				return R.id.imageButtonPicon3;
			else if (idx == 3)
				return R.id.imageButtonPicon4;
			else if (idx == 4)
				return R.id.imageButtonPicon5;
			else if (idx == 5)
				return R.id.imageButtonPicon6;
			else if (idx == 6)
				return R.id.imageButtonPicon7;
			else if (idx == 7)
				return R.id.imageButtonPicon8;
			else if (idx == 8)
				return R.id.imageButtonPicon9;
			else if (idx == 9)
				return R.id.imageButtonPicon10;
			else if (idx == 10)
				return R.id.imageButtonPicon11;
			else if (idx == 11)
				return R.id.imageButtonPicon12;
			else if (idx == 12)
				return R.id.imageButtonPicon13;
			else if (idx == 13)
				return R.id.imageButtonPicon14;
			else if (idx == 14)
				return R.id.imageButtonPicon15;
			else 
		       return 0;
    }
	
	/**
	 * Builds the explicit broadcast back to this provider whose action suffix onReceive decodes
	 * into the slot index.
	 */
	public PendingIntent createZapPendingIntent(final Context context, final int svcNumber, final int appWidgetId, final String bq) {
		final Intent intent = new Intent(context, ZapWidgetFullProvider.class);
 		intent.setAction("de.zenrotec.dreamepg.TOAST_ZAP_FULL" + svcNumber);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra("de.zenrotec.dreamepg.zap.BQ", bq);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
		// changed bouquet reaches clicks on an already drawn widget.
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
